/*
 * Supplies the fixed rows of the settings list: profile, tags and notifications, in that order.
 * Each row's id is its title string resource id, except the tags row, which uses TAG_SETTING_ID
 * and takes its title from the configuration controller. The constructor checks Google Play
 * services once: when they are available, it builds a checked-change listener that passes the new
 * state to the PushNotificationSetting and refreshes the list. isAllowPushChange reports whether
 * that listener exists, which SettingsFragment uses to decide when to rebuild the adapter.
 */
package com.client.sdk.android.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;

/**
 * Adapter to list the different categories of settings available.
 */
public class SettingsListAdapter extends BaseAdapter {

    /**
     * Android's generated resource ids are positive, so -1 cannot collide with the string ids used
     * for the other rows.
     */
    public final static int TAG_SETTING_ID = -1; // Item id of the tags setting.
    /**
     * Array order is display order, and each value serves both as the row's item and as its id.
     */
    private final static int[] SETTING_TITLES = {
            R.string.dk_settings_profile_title,
            TAG_SETTING_ID,
            R.string.dk_settings_notifications_title
    };

    public interface PushNotificationSetting {
        boolean isAllowPushNotifications();
        void setAllowPushNotifications(boolean on);
    }

    private DonkyBaseActivity donkyActivity;
    private ConfigurationController configurationController;
    private PushNotificationSetting pushNotificationSetting;
    private CompoundButton.OnCheckedChangeListener allowPushChangeListener;

    public SettingsListAdapter(DonkyBaseActivity donkyActivity,
            ConfigurationController configurationController, PushNotificationSetting pushNotificationSetting) {
        this.donkyActivity = donkyActivity;
        this.configurationController = configurationController;
        this.pushNotificationSetting = pushNotificationSetting;

        // Availability is checked only here, so a later change needs a new adapter.
        if (donkyActivity.isGooglePlayServicesAvailable()) {
            allowPushChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsListAdapter.this.pushNotificationSetting.setAllowPushNotifications(isChecked);
                    SettingsListAdapter.this.notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * True only when Play services were available at construction.
     */
    public boolean isAllowPushChange() {
        return allowPushChangeListener != null;
    }

    @Override
    public int getCount() {
        return SETTING_TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return SETTING_TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        // The int is widened to long, so the -1 id of the tags row is preserved.
        return SETTING_TITLES[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingSummaryView view;
        // A recycled view is reused only when it is a SettingSummaryView. Otherwise a new one is
        // made.
        if (convertView != null && convertView instanceof SettingSummaryView) {
            view = (SettingSummaryView)convertView;
        } else {
            view = new SettingSummaryView(donkyActivity);
        }

        int titleId = SETTING_TITLES[position];
        // The tags row gets its title from the configuration controller, and every other row
        // resolves its string resource.
        view.setSetting(titleId == TAG_SETTING_ID ? configurationController.getTagTitle() :
                donkyActivity.getResources().getString(titleId));

        return view;
    }
}
