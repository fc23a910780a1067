/*
 * Shows the settings categories as a list and acts as the push-notification setting that its
 * adapter reads and writes. When the view is created, it loads the stored push choice from the
 * client's configuration controller, builds a SettingsListAdapter with itself as the
 * PushNotificationSetting, and adds a version footer when version info exists. Row taps are
 * dispatched by item id to the hosting activity's SettingsListListener. A push change made through
 * the list updates pushNotificationsOn and sets pushNotificationsChanged. The next onPause saves
 * that change to the controller and clears the flag. onResume rebuilds the adapter once Google
 * Play services become available.
 */
package com.client.sdk.android.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the Settings screen - a list with the different settings categories and configuration options.
 */
public class SettingsFragment extends ListFragment implements SettingsActivity.TitleFragment,
        SettingsListAdapter.PushNotificationSetting {

    private final Logger log = LoggerFactory.getLogger(SettingsFragment.class);
    private ConfigurationController configurationController;
    /**
     * Keeps the screen's copy of the push choice, which the adapter reads through
     * isAllowPushNotifications.
     */
    private boolean pushNotificationsOn;
    // Set when the list itself changes the push choice, which the next onPause then saves.
    private boolean pushNotificationsChanged;
    private SettingsListAdapter settingsListAdapter;
    private SettingsListListener settingsListListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The stored choice is re-read every time the view is created.
        configurationController = DonkyClient.getInstance().getConfigurationController();
        pushNotificationsOn = configurationController.isAllowPushNotifications();
        // The cast requires the host activity to extend the base activity.
        settingsListAdapter = new SettingsListAdapter((DonkyBaseActivity)getActivity(),
                configurationController, this);
        setListAdapter(settingsListAdapter);

        String versionInfo = configurationController.getSDKVersionInfo();
        // No footer is added when the controller has no version info.
        if (versionInfo != null) {
            ListView listView = (ListView)view.findViewById(android.R.id.list);

            // Add a footer for the version info
            View footerView = inflater.inflate(R.layout.dk_settings_version_footer, null);
            footerView.setClickable(false);
            TextView versionText = (TextView)footerView.findViewById(R.id.version);
            versionText.setText(versionInfo);
            // Passing false for isSelectable keeps the footer from being clicked or selected as a
            // list row.
            listView.addFooterView(footerView, null, false);
            listView.setFooterDividersEnabled(false);
        }
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (settingsListListener != null) {
            // Dispatches on item id rather than position. The adapter's ids are string resource
            // ids, plus TAG_SETTING_ID for tags. Taps are ignored when no listener is attached.
            if (id == R.string.dk_settings_profile_title) {
                settingsListListener.showUserProfileSettings();
            } else if (id == R.string.dk_settings_notifications_title) {
                settingsListListener.showNotificationsSettings();
            } else if (id == SettingsListAdapter.TAG_SETTING_ID) {
                settingsListListener.showTags();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is set only when the host activity implements SettingsListListener.
        if (activity instanceof SettingsListListener) {
            settingsListListener = (SettingsListListener)activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Beside a section (two panes) the list outlives the notifications screen: only a choice
        // made in the list itself is saved, so what that screen saved is not undone, and no second
        // device update races the one that screen's save sent.
        if (!pushNotificationsChanged) {
            return;
        }
        // The flag is cleared before the call, so a failed save is not retried on the next pause.
        pushNotificationsChanged = false;
        try {
            // A failure is logged and shown as a toast.
            configurationController.setAllowPushNotifications(pushNotificationsOn);
        } catch (Exception e) {
            onError("Error updating push notifications setting to: " + pushNotificationsOn, e);
        }
    }

    @Override
    public String getTitle() {
        // Returns null while the fragment is detached, because getString needs an attached
        // activity.
        return isAdded() ? getString(R.string.dk_settings_title) : null;
    }

    @Override
    public boolean isAllowPushNotifications() {
        return pushNotificationsOn;
    }

    @Override
    public void onResume() {
        // The adapter is null until onCreateView has run.
        if (settingsListAdapter != null) {
            // Check Google Play availability if needed
            boolean available = ((DonkyBaseActivity)getActivity()).isGooglePlayServicesAvailable();
            // An adapter built while Play services were unavailable has no toggle listener. If the
            // services are now available, push is switched on, marked for saving on the next
            // pause, and the adapter is rebuilt so it gets a listener.
            if (!settingsListAdapter.isAllowPushChange() && available) {
                pushNotificationsOn = true;
                pushNotificationsChanged = true;
                settingsListAdapter = new SettingsListAdapter((DonkyBaseActivity)getActivity(),
                        configurationController, this);
                setListAdapter(settingsListAdapter);
            }
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setAllowPushNotifications(boolean on) {
        // When Play services are unavailable, the choice is forced to false and the activity is
        // told, but it is still marked as changed, so false is saved on the next pause.
        if (getActivity() instanceof DonkyBaseActivity) {
            boolean available = ((DonkyBaseActivity)getActivity()).isGooglePlayServicesAvailable();
            if (!available) {
                on = false;
                ((DonkyBaseActivity)getActivity()).googlePlayServicesNotAvailable();
            }
        }

        this.pushNotificationsOn = on;
        pushNotificationsChanged = true;
        settingsListAdapter.notifyDataSetChanged();
    }

    public void updateDisplayName() {
        // Redraws the visible rows. Nothing happens before the adapter exists.
        if (settingsListAdapter != null) {
            settingsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs the failure, then shows a toast with a fixed error message rather than the exception
     * text.
     */
    private void onError(String error, Exception exception) {
        log.error(error, exception);
        Toast.makeText(getActivity(), R.string.dk_settings_allow_push_notifications_error, Toast.LENGTH_SHORT).show();
    }
}
