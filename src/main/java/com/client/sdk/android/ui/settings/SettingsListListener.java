package com.client.sdk.android.ui.settings;

/**
 * Listener used by the SettingsFragment to notify the selection of a settings category.
 */
public interface SettingsListListener {

    /**
     * Callbacks from the settings list; each shows the matching settings screen.
     */
    void showUserProfileSettings();
    void showNotificationsSettings();
    void showNotificationsSounds();
    void showTags();
}
