package com.client.sdk.android.ui.settings;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationSoundsFragment extends ListFragment implements SettingsActivity.TitleFragment, NotificationSoundsListAdapter.RingtoneListener {

    private NotificationSoundsListAdapter notificationSoundsListAdapter;
    private Ringtone previewRingtone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
    	
        // The ListFragment's default view contains the list under android.R.id.list.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        
        // add list header        
        View headerView = inflater.inflate(R.layout.dk_settings_notifications_sounds_description_header, null);
        listView.addHeaderView(headerView);
        
        // set adapter
        ConfigurationController configurationController = DonkyClient.getInstance().getConfigurationController();
        setNotificationSoundsListAdapter(configurationController);

        return view;
    }
    
    /**
     * Titles and URIs are parallel lists: index i in one matches index i in the other.
     */
    private void setNotificationSoundsListAdapter(ConfigurationController configurationController) {
        
        // Set up the adapter to get a list of all notification sounds
        RingtoneManager ringtoneMgr = new RingtoneManager(getActivity());
        ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        int alarmsCount = alarmsCursor.getCount();
        
        // Example: 10 device sounds give capacity 12, for the two fixed entries plus the sounds.
        List<String> settingTitles = new ArrayList<String>(alarmsCount + 2); // We also add "off" and "default ringtone" options
        List<Uri> settingUris = new ArrayList<Uri>(alarmsCount + 2);
        
        // First we add the default alarm sound and the 'off' option
        // We are never interested in their Uris so we set them to null.
        settingTitles.add(getString(R.string.dk_settings_notifications_default_ringtone)); 
        // Null URIs mark the two fixed entries; ringtoneSelected tells them apart by title.
        settingUris.add(null);
        settingTitles.add(getString(R.string.dk_settings_notifications_off)); 
        settingUris.add(null);
        
        // Here we iterate through all the existing ringtones on the phone memory
        if (alarmsCount != 0 && alarmsCursor.moveToFirst()) {
            do {
                int currentPosition = alarmsCursor.getPosition();
                String title = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                settingTitles.add(title);
                settingUris.add(ringtoneMgr.getRingtoneUri(currentPosition));
            } while (alarmsCursor.moveToNext());
        }
        
        // We retrieve the currently used ringtone.
        // If the value is "off" or "system notification" we update the title accordingly.
		String savedRingtoneName = configurationController.getNotificationRingtoneName();
		Uri selectedRingtoneUri = configurationController.getNotificationRingtoneUri();
		// A null saved URI means off; a URI with an empty name means the system default.
		if (selectedRingtoneUri == null) {
			savedRingtoneName = getString(R.string.dk_settings_notifications_off);
		} else if ("".equals(savedRingtoneName)){
			savedRingtoneName = getString(R.string.dk_settings_notifications_default_ringtone);
		}
		
        // Now we create the adapter using the lists we created and we set the adapter to be used by the fragment.
		notificationSoundsListAdapter = new NotificationSoundsListAdapter(getActivity(), settingTitles, settingUris, savedRingtoneName);
		notificationSoundsListAdapter.setRingtoneListener(this);
		setListAdapter(notificationSoundsListAdapter);
    }
    
    @Override
    public void onPause() {
    	// Stop the ringtone sound if is currently playing.
    	if (previewRingtone != null)	{
    		previewRingtone.stop();
    	}
        super.onPause();
    }

	@Override
	public String getTitle() {
        return isAdded() ? getString(R.string.dk_settings_notifications_title) : null;
	}
	
	@Override
	public void ringtoneSelected(Uri ringtoneUri, String ringtoneName) {
		// We stop the ringtone sound if is currently playing.
    	if (previewRingtone != null)	{
    		previewRingtone.stop();
    	}
    	
		ConfigurationController configurationController = DonkyClient.getInstance().getConfigurationController();
		// The off entry is recognised by comparing its title with the localised off string, so a
		// device sound with that exact title would be treated as off.
		if (ringtoneUri != null) { // We have a normal ringtone song
			configurationController.setNotificationRingtone(ringtoneUri, ringtoneName);
		} else if (getString(R.string.dk_settings_notifications_off).equals(ringtoneName)) { // OFF option selected
			configurationController.removeNotificationRingtone();
		} else { // System notification default ringtone
			configurationController.useSystemNotificationRingtone();
			// For the default option the URI is re-read from configuration so the preview plays
			// the resolved system sound.
			ringtoneUri = configurationController.getNotificationRingtoneUri();			
		}
		if (ringtoneUri != null) {
			previewRingtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
			if (previewRingtone != null)
				previewRingtone.play();
		}
	}
}
