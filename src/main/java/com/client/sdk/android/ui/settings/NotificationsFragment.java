/*
 * Shows four notification settings (sound, vibration, LED and push on/off) as a list, with a
 * description footer, backed by the shared ConfigurationController. Vibration and LED changes are
 * written to the controller at once, from a row click or a checkbox toggle. The push choice is
 * only held in pushNotificationsOn, read by the inner adapter through the PushNotificationSetting
 * callbacks, and saved to the controller in onPause. The adapter uses string resource ids both as
 * row titles and as item ids, and onListItemClick picks its action by comparing those ids. Whether
 * the push switch can be changed depends on Google Play services, so onResume rebuilds the adapter
 * when they become available.
 */
package com.client.sdk.android.ui.settings;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment used to display notification settings
 */

public class NotificationsFragment extends ListFragment implements SettingsActivity.TitleFragment, SettingsListAdapter.PushNotificationSetting {	
	private final Logger log = LoggerFactory.getLogger(NotificationsFragment.class);

	/**
	 * Set in onAttach only when the host activity implements SettingsListListener; it receives the
	 * request to open the sound picker.
	 */
	private SettingsListListener settingsListListener;
	/**
	 * The adapter may be replaced in onResume, so callers go through this field rather than
	 * keeping their own reference.
	 */
	private SetNotificationConfigurationListAdapter setAvatarListAdapter;
	private ConfigurationController configurationController;
	
	/**
	 * Read once in onCreateView; together with the name below it picks the sound row's
	 * description.
	 */
	private Uri defaultRingtoneUri;
	private String defaultRingtoneName;
	/**
	 * Pending push choice shown by the push row; it reaches the controller only in onPause, so a
	 * change is lost if the fragment never pauses.
	 */
	private boolean pushNotificationsOn;

    // Set notification fragment onCreateView method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	//Get the configuration controller for the service
    	configurationController = DonkyClient.getInstance().getConfigurationController();    	

    	//Default values for the current ringtone uri and name
    	defaultRingtoneName = configurationController.getNotificationRingtoneName();
    	defaultRingtoneUri = configurationController.getNotificationRingtoneUri();
    	
    	//Push notifications on/off
    	pushNotificationsOn = configurationController.isAllowPushNotifications();
    	
    	//Inflate the layout and set the list adapter
        View view = inflater.inflate(R.layout.dk_settings_set_notifications_fragment, container, false);
        
        //Add the description footer lies
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before setListAdapter because ListView before API 19 accepts footer
		// views only before its adapter is set.
		final View footerView = inflater.inflate(R.layout.dk_settings_set_notifications_description_footer, null);
		listView.addFooterView(footerView);
		
		// Passing this fragment as the PushNotificationSetting makes the push switch read and
		// write pushNotificationsOn instead of the controller.
		setAvatarListAdapter = new SetNotificationConfigurationListAdapter((DonkyBaseActivity)getActivity(), configurationController, this);
		setListAdapter(setAvatarListAdapter);

        return view;
    }

    /**
     * The id is the adapter's getItemId value, a string resource id. Vibration and LED are toggled
     * by flipping the controller's current value, e.g. on becomes off, then the list is redrawn; a
     * push row click does nothing, as its checkbox handles the change.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        //Check if the sounds item was clicked
        if(id == R.string.dk_settings_notifications_sounds)
        	settingsListListener.showNotificationsSounds();
        else if(id == R.string.dk_settings_notifications_vibration) {
        	boolean on = configurationController.isAllowNotificationVibrations();
        	configurationController.setAllowNotificationVibrations(!on);
        	setAvatarListAdapter.notifyDataSetChanged();
        } else if(id == R.string.dk_settings_notifications_led) {
        	boolean on = configurationController.isAllowNotificationLed();
        	configurationController.setAllowNotificationLed(!on);
        	setAvatarListAdapter.notifyDataSetChanged();
        }    	
    }
    
    /**
     * Saves the pending push choice; on failure the error is logged and a toast is shown, while
     * the field keeps the unsaved value.
     */
    @Override
    public void onPause() {
    	super.onPause();
 
    	try {
			configurationController.setAllowPushNotifications(pushNotificationsOn);
		} catch (Exception e) {
			onError("Error updating push notifications setting to: "+pushNotificationsOn, e);
		}
    }
    
    /**
     * An adapter built without a push listener (services unavailable at the time) cannot change
     * push; if services are now available, push is set on and a new adapter is built so the switch
     * gets a listener. This runs before super.onResume.
     */
    @Override
    public void onResume() {
    	if(setAvatarListAdapter != null) {
    		
        	final boolean available = ((DonkyBaseActivity)getActivity()).isGooglePlayServicesAvailable();
        	if(!setAvatarListAdapter.isAllowPushChange()&&available) {
        		//if google play services is enabled then turn on push notifications
        		//and create a new list adatper
        		pushNotificationsOn = true;
        		setAvatarListAdapter = new SetNotificationConfigurationListAdapter((DonkyBaseActivity)getActivity(), configurationController, this);
				setListAdapter(setAvatarListAdapter);
        	}
    	}
    	super.onResume();
    }
    
	@Override
	public String getTitle () {
		// Returns null when not added, since getString needs an attached context.
		return isAdded() ? getString(R.string.dk_settings_notifications_title) : null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof SettingsListListener)
			settingsListListener = (SettingsListListener)activity;
		super.onAttach(activity);
	}
	
	/** Returns whether push notifications are allowed */
	@Override
	public boolean isAllowPushNotifications() {
		return pushNotificationsOn;
	}
	
	/**
	 * Sets whether push notifications are allowed
	 * @param on - on/off
	 */
	@Override
	public void setAllowPushNotifications(boolean on) {
		// Only for a DonkyBaseActivity host: without Google Play services the request is forced to
		// false and the activity is told, so the switch can never show on there.
		if(getActivity() instanceof DonkyBaseActivity) {
			if(!((DonkyBaseActivity)getActivity()).isGooglePlayServicesAvailable()){
				on = false;
				((DonkyBaseActivity)getActivity()).googlePlayServicesNotAvailable();
			}
		}
		// Only the field changes here; the value is saved in onPause.
		pushNotificationsOn = on;
		setAvatarListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Logs the full exception and shows the user a fixed short message, not the detail text.
	 */
	private void onError(String message, Exception e) {
		log.error(message, e);
		Toast.makeText(getActivity(), R.string.dk_settings_allow_push_notifications_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Provides the four rows in the order of settingIds; the item id of each row is its title's
	 * string resource id.
	 */
	private class SetNotificationConfigurationListAdapter extends BaseAdapter {
		
		private SettingsListAdapter.PushNotificationSetting pushNotificationSetting;
		private ConfigurationController configurationController;
		private DonkyBaseActivity donkyActivity;
		private List<String> settingTitles;
		private List<Integer> settingIds;
		/**
		 * Null when Google Play services were unavailable at construction; the push row then gets
		 * no listener, and isAllowPushChange reports false.
		 */
		private CompoundButton.OnCheckedChangeListener allowPushChangeListener;
		/**
		 * The vibration and LED listeners are created again on each getView call for their row.
		 */
		private CompoundButton.OnCheckedChangeListener allowVibrationNotificationListener;
		private CompoundButton.OnCheckedChangeListener allowLedNotificationListener;
		
		private SetNotificationConfigurationListAdapter(DonkyBaseActivity donkyActivity, ConfigurationController configurationController, SettingsListAdapter.PushNotificationSetting pushNotificationSetting) {
			this.configurationController = configurationController;
			this.pushNotificationSetting = pushNotificationSetting;
			this.donkyActivity = donkyActivity;
			
			settingIds = new ArrayList<Integer>(3);

			//add the sound setting
			settingIds.add(R.string.dk_settings_notifications_sounds);
			
			//add the vibrate setting
			settingIds.add(R.string.dk_settings_notifications_vibration);
			
			//add the led setting
			settingIds.add(R.string.dk_settings_notifications_led);
			
			//add the push notifications on/off setting
			settingIds.add(R.string.dk_settings_allow_push_notifications_title);
			
			// Titles are kept in the same index order as settingIds, so position maps both lists.
			settingTitles = new ArrayList<String>(settingIds.size());
			for(int id : settingIds)
				settingTitles.add(getString(id));
			
			if(donkyActivity.isGooglePlayServicesAvailable())
				allowPushChangeListener = new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Goes through the fragment callback, which may force the value to false
						// when services are missing.
						SetNotificationConfigurationListAdapter.this.pushNotificationSetting.setAllowPushNotifications(isChecked);
						notifyDataSetChanged();
					}
				};
		}

		/**
		 * Lets onResume tell whether this adapter was built with an active push switch.
		 */
		public boolean isAllowPushChange() {
			return allowPushChangeListener != null;
		}

		@Override
		public int getCount() {
			return settingTitles.size();
		}

		@Override
		public Object getItem(int position) {
			return settingTitles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the resource id widened to long, so onListItemClick can compare it with
			// R.string constants.
			return settingIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Reuse the SettingSummaryView, create a new one if not available
			SettingSummaryView settingSummaryView;
            // Reuses a recycled row only when it is a SettingSummaryView; otherwise builds a new
            // one.
            if (convertView != null && convertView instanceof SettingSummaryView) {
                settingSummaryView = (SettingSummaryView)convertView;
            } else {
            	settingSummaryView = new SettingSummaryView(donkyActivity);
            }
			
			// Sound row description: a null uri shows the off text, a uri with an empty or null
			// name shows the default ringtone text, and otherwise the stored name is shown.
			if(settingIds.get(position) == R.string.dk_settings_notifications_sounds) {
				
				//For the sound setting use the ringtone name for the description, if no name is available then "Default", if no 
				//ringtone is available then the user has ringtone turned off
				if(NotificationsFragment.this.defaultRingtoneUri == null)
	           	 	settingSummaryView .setSetting(settingTitles.get(position), NotificationsFragment.this.getResources().getString(R.string.dk_settings_notifications_off));
	            else if(TextUtils.isEmpty(NotificationsFragment.this.defaultRingtoneName))
	           	 	settingSummaryView .setSetting(settingTitles.get(position), NotificationsFragment.this.getResources().getString(R.string.dk_settings_notifications_default_ringtone));
	            else
					settingSummaryView.setSetting(settingTitles.get(position), NotificationsFragment.this.defaultRingtoneName);
				
			} else if(settingIds.get(position) == R.string.dk_settings_notifications_vibration) {
				// Writes straight to the controller and redraws, so the row always reflects the
				// stored value.
				allowVibrationNotificationListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						configurationController.setAllowNotificationVibrations(isChecked);
						notifyDataSetChanged();
					}
				};
				// A non-null listener is passed, so the checkbox is enabled and shows the
				// controller's value.
				settingSummaryView.setSetting(settingTitles.get(position), null, null, configurationController.isAllowNotificationVibrations(), allowVibrationNotificationListener);
				
			} else if(settingIds.get(position) == R.string.dk_settings_allow_push_notifications_title) {
				
				// The value shown is false whenever services are unavailable, even when the field
				// is true; any false value also shows the controller's no-push message as a
				// warning line.
				String errorMessage = null;
				//Check if google play services are available
				boolean allowPushNotifications = pushNotificationSetting.isAllowPushNotifications();
				if(!donkyActivity.isGooglePlayServicesAvailable()) {
					allowPushNotifications = false;
				}
					
				if(!allowPushNotifications)
					errorMessage = configurationController.getNoPushMessage();
					
				//Use the callback method to interact with the change allow notifications switch
				settingSummaryView.setSetting(settingTitles.get(position), null, errorMessage, allowPushNotifications, allowPushChangeListener);
			} else {
				// The else branch serves the LED row, the only id not matched above.
				allowLedNotificationListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						configurationController.setAllowNotificationLed(isChecked);
						notifyDataSetChanged();
					}
				};
				settingSummaryView.setSetting(settingTitles.get(position), null, null, configurationController.isAllowNotificationLed(), allowLedNotificationListener);
			}

            return settingSummaryView;
		}
	}
}
