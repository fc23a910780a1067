/*
 * A settings row showing a sound label with a radio button, inflated into this layout on
 * construction. The checked state lives only in the radio button: the Checkable methods read and
 * write it directly, and setViews sets the label and the check in one call.
 */
package com.client.sdk.android.ui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.sdk.android.ui.R;

public class NotificationSoundSummaryView extends RelativeLayout implements Checkable {

    private TextView titleView;
    private RadioButton radioButton;

    public NotificationSoundSummaryView(Context context)
    {
        super(context);
        init(context);
    }

    public NotificationSoundSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // API 11
    public NotificationSoundSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setViews(String label, boolean isChecked) {
    	titleView.setText(label);
    	radioButton.setChecked(isChecked);
    }

    /**
     * Must run before any other method, since setViews and the Checkable methods use the views
     * found here; every constructor calls it.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_settings_set_notifications_sounds_view, this, true);

		this.titleView = (TextView) findViewById(R.id.dk_settings_notifications_sounds_title);
		this.radioButton = (RadioButton) findViewById(R.id.dk_settings_notifications_sounds_radio);
    }

	@Override
	public boolean isChecked() {
		return radioButton.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		radioButton.setChecked(checked);
		
	}

	@Override
	public void toggle() {
		// Flips the radio button's own state, so the row has no separate checked flag that could
		// disagree with it.
		radioButton.setChecked(!radioButton.isChecked());	
	}
}
