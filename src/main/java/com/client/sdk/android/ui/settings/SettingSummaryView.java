/*
 * A settings list row inflated from dk_settings_list_item, showing a title, an optional
 * description, an optional warning and an optional checkbox. Callers fill it through the
 * setSetting overloads or setNotificationSetting. Each call sets the title and both text lines
 * again, hiding a line whose text is null or empty, so a recycled row shows no stale text. A null
 * checked value hides the checkbox.
 */
package com.client.sdk.android.ui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.ui.R;

public class SettingSummaryView extends LinearLayout {

	private TextView titleView;
	private TextView descriptionView;
	private TextView warningView;
	private CheckBox checkBoxView;
	
	public SettingSummaryView(final Context context) {
		super(context);
        init(context);
	}

    public SettingSummaryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Three-argument LinearLayout constructor that exists from Honeycomb on; all three
     * constructors call init.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SettingSummaryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	
    /**
     * The short overloads pass nulls, so the missing text lines and the checkbox are hidden.
     */
    public void setSetting(final String title) {
    	setSetting(title, null, null, null, null);
    }
    
    public void setSetting(final String title, final String description) {
    	setSetting(title, description, null, null, null);
    }
    
    public void setSetting(final String title, final String description, final String warning) {
    	setSetting(title, description, warning, null, null);
    }
    
    /**
     * Goes to setNotificationSetting, which sets neither a listener nor the enabled state.
     */
    public void setSetting(final String title, final String description, final Boolean checked) {
    	setNotificationSetting(title, description, checked);
    }
    
    /**
     * The listener is removed first so that setChecked on a recycled row does not fire the
     * previous row's listener. With a null listener the checkbox is disabled and its checked state
     * is not set.
     */
    public void setSetting(final String title, final String description, final String warning, final Boolean checked, final CompoundButton.OnCheckedChangeListener listener) {
    	titleView.setText(title);
    	
    	setText(descriptionView, description);
    	setText(warningView, warning);
    	
    	//If we have a change listener remove it and always add it back on when needed
    	checkBoxView.setOnCheckedChangeListener(null);
    	
    	if(checked == null)
    		checkBoxView.setVisibility(View.GONE);
    	else {
    		if(listener != null) {
    			checkBoxView.setChecked(checked);
    			checkBoxView.setOnCheckedChangeListener(listener);
    		} else 
    			checkBoxView.setEnabled(false);
    			
    		checkBoxView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Gives callers direct access to the checkbox.
     */
    public CompoundButton getCheckBoxView() {
    	return checkBoxView;
    }
    
    public void setNotificationSetting(final String title, final String description, final Boolean checked) {
    	titleView.setText(title);
    	
    	setText(descriptionView, description);
    	setText(warningView, null);
    	
    	if(checked == null)
    		checkBoxView.setVisibility(View.GONE);
    	else {
    		checkBoxView.setChecked(checked);
    		checkBoxView.setVisibility(View.VISIBLE);
    	}          
    }
    
    /**
     * Hides the view for null or empty text; otherwise sets the text and makes the view visible.
     */
    private void setText(final TextView view, final String text) {
		if(TextUtils.isEmpty(text))
			view.setVisibility(View.GONE);
		else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Inflates the row layout into this view and looks up its children; it must run before any
     * setSetting call uses these fields.
     */
    private void init(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_settings_list_item, this, true);
        titleView = (TextView) findViewById(R.id.dk_setting_title);
        descriptionView = (TextView) findViewById(R.id.dk_setting_description);
        warningView = (TextView) findViewById(R.id.dk_setting_warning);
        checkBoxView = (CheckBox) findViewById(R.id.dk_setting_check_box);
    }
}
