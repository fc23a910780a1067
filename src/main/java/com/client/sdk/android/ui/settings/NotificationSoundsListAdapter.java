package com.client.sdk.android.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.UIUtils;

import java.util.List;

/**
 * The adapter is used to create an entry for every notifications sound found on the phone.
 * Also, the adapter removes multiple clicks actions.
 *
 */
public class NotificationSoundsListAdapter extends ArrayAdapter<String> {
	/**
	 * -1 means nothing selected yet; the saved name sets it during the first matching bind.
	 */
	private int selectedPosition = -1;
	private TextView selectedTextView;
	private RadioButton selectedRB;
	
	private List<String> settingTitles;
	private List<Uri> settingUris;
	private String savedRingtoneName;
	
	private RingtoneListener ringtoneListener;
	
    public interface RingtoneListener {
        public void ringtoneSelected(Uri ringtoneUri, String ringtoneName);
    }	

	public NotificationSoundsListAdapter(Context context, List<String> settingTitles, List<Uri> settingUris, String savedRingtoneName) {
		super(context, R.layout.dk_settings_set_notifications_sounds_view, settingTitles);
		this.settingTitles = settingTitles;
		this.settingUris = settingUris;
		this.savedRingtoneName = savedRingtoneName;
	}
	
	public void setRingtoneListener(RingtoneListener ringtoneListener) {
		this.ringtoneListener = ringtoneListener;
	}
    
	@Override
	public boolean isEnabled(int position) {
	  return true;
	}
	
	/**
	 * Contains all the views of a single entry in the list.
	 */
	public static class ViewHolder {
		private TextView titleView; // the name of the notification sound
		private RadioButton radioButton; // the radio image
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Reuse views
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.dk_settings_set_notifications_sounds_view, null);
			// Configure views holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) rowView.findViewById(R.id.dk_settings_notifications_sounds_title);
			viewHolder.radioButton = (RadioButton) rowView.findViewById(R.id.dk_settings_notifications_sounds_radio);
			rowView.setTag(viewHolder);
		}

		// Fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = settingTitles.get(position);
		holder.titleView.setText(s);
		
		// If this was the old selected item, we want to maintain the checked status and the bold text
		if (savedRingtoneName != null && savedRingtoneName.equals(s)) {
			holder.radioButton.setChecked(true);
			selectedTextView = holder.titleView;
			selectedPosition = position;
			selectedRB = holder.radioButton;
			setSelectedTextStyle(holder.titleView);

			// We change the savedRingtone to null so we won't enter here anymore.
			savedRingtoneName = null;
		}

		// Set the onClick listeners for the elements
		holder.radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick(holder, position);
			}
		});

		holder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick(holder, position);
			}
		});

		// Recycled rows can carry a checked radio, so every bind sets the check state explicitly.
		if (selectedPosition != position) {
			holder.radioButton.setChecked(false);
		} else {
			holder.radioButton.setChecked(true);
			selectedRB = holder.radioButton;
		}
		return rowView;
	}
	
	/**
	 * Called when on a radio button or title is clicked.
	 * If a previous radio button was chosen, we disable it.
	 * The view clicked is set as the new option.
	 */
	private void onItemClick(ViewHolder holder, int position) {
		if (selectedRB != null) {
			selectedRB.setChecked(false);
			resetPreviousTextStyle(selectedTextView);
		}
		holder.radioButton.setChecked(true);
		setSelectedTextStyle(holder.titleView);
		// Notify the fragment only if the view will be altered.
		if (selectedPosition != position)
			ringtoneListener.ringtoneSelected(settingUris.get(position), settingTitles.get(position));
		selectedTextView = holder.titleView;
		selectedPosition = position;
		selectedRB = holder.radioButton;
	}
	
	private void setSelectedTextStyle(TextView textView) {
		textView.setTextColor(getContext().getResources().getColor(R.color.dk_settings_font_pale_blue));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void resetPreviousTextStyle(TextView textView) {
		textView.setTextColor(getContext().getResources().getColor(UIUtils.getTextColorId(getContext())));
		textView.setTypeface(Typeface.DEFAULT);
	}
}
