package com.client.sdk.android.core;

import android.net.Uri;
import android.text.TextUtils;

import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;

import java.util.Date;
import java.util.List;

/**
 * Public facade over ConfigurationControllerInternal; every call is delegated, and only some
 * methods first check SDK state, so the others can run before initialisation.
 */
public class ConfigurationController {
    private ConfigurationControllerInternal controllerInternal;

    public ConfigurationController(ConfigurationControllerInternal controllerInternal) {
        this.controllerInternal = controllerInternal;
    }

    /**
     * Subscribe the SDK module for notifications so it will receive incoming notifications of the required type
     * @param module - The module that wants to registered for these notifications
     * @param serverNotifications - A list of ServerNotifications the module wants to subscribe for
     */
    public void subscribeForServerNotifications(DonkyModule module, List<String> serverNotifications) {
        controllerInternal.subscribeForServerNotifications(module, serverNotifications);
    }

    /**
     * Unsubscribe the SDK module for notifications so it no longer receives incoming notifications of the required types
     * @param module - The module that wants to unregistered for these notifications
     * @param serverNotifications - A list of ServerNotifications the module wants to unsubscribe for
     */
    public void unsubscribeFromServerNotifications(DonkyModule module, List<String> serverNotifications) {
        controllerInternal.unsubscribeFromServerNotifications(module, serverNotifications);
    }

    /**
     * Subscribe the SDK module for Donky events so it will receive incoming notifications of the required type
     * @param module - The module that wants to registered for these notifications
     * @param donkyEvents - A list of DonkyEvents the module wants to subscribe for
     */
    public void subscribeForDonkyEvents(DonkyModule module, List<String> donkyEvents) {
        controllerInternal.subscribeForDonkyEvents(module, donkyEvents);
    }

    /**
     * Unsubscribe the SDK module for Donky events so it no longer receives incoming notifications of the required types
     * @param module - The module that wants to unregistered for these notifications
     * @param donkyEvents - A list of Donky Events the module wants to unsubscribe for
     */
    public void unsubscribeFromDonkyEvents(DonkyModule module, List<String> donkyEvents) {
        controllerInternal.unsubscribeFromDonkyEvents(module, donkyEvents);
    }


    /**
     * Returns the current user's details
     */
    public User getUser() {
        return controllerInternal.getUser();
    }

    public String getExternalUserId() {
        return controllerInternal.getExternalUserId();
    }

    public String getUserDisplayName() {
        return controllerInternal.getUserDisplayName();
    }

    /**
     * Checks SDK state before validating input, so an uninitialised SDK throws rather than calling
     * the listener.
     */
    public void setUserDisplayName(final String displayName, final ServiceController.DonkyServiceListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        // Null or empty names go to the listener as an error and are never sent; the listener must
        // not be null in that case.
        if (TextUtils.isEmpty(displayName)) {
            listener.error(new DonkyException("displayName is empty"));
        } else {
            controllerInternal.setUserDisplayName(displayName, listener);
        }
    }

    /**
     * Synchronous variant: returns false for a null or empty name instead of raising an error,
     * true once the update has been handed over.
     */
    public boolean setUserDisplayName(final String displayName) throws DonkyException {
        DonkyController.checkSDKState();
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }

        controllerInternal.setUserDisplayName(displayName);
        return true;
    }

    public String getUserEmailAddress() {
        return controllerInternal.getUserEmailAddress();
    }

    public String getUserPhoneNumber() {
        return controllerInternal.getUserPhoneNumber();
    }

    public String getUserCountryCode() {
        return controllerInternal.getUserCountryCode();
    }

    public Uri getNotificationRingtoneUri() {
        return controllerInternal.getNotificationRingtoneUri();
    }

    public String getNotificationRingtoneName() {
        return controllerInternal.getNotificationRingtoneName();
    }

    /**
     * Set the sound to be played when a notification is received
     * @param ringtoneUri - URI of the sound to be played
     * @param ringtoneName - The title of the ringtone
     */
    public void setNotificationRingtone(Uri ringtoneUri, String ringtoneName) {
        controllerInternal.setNotificationRingtone(ringtoneUri, ringtoneName);
    }

    /**
     * Remove the custom ringtone for Donky notifications
     */
    public void removeNotificationRingtone() {
        controllerInternal.removeNotificationRingtone();
    }

    /**
     * Use the system ringtone for Donky notifications
     */
    public void useSystemNotificationRingtone() {
        controllerInternal.useSystemNotificationRingtone();
    }

    /**
     * Reads the user-level push setting, not whether push is currently registered.
     */
    public boolean isAllowPushNotifications() {
        return controllerInternal.isGCMOnUserSetting();
    }

    /**
     * Only this push setter checks SDK state; the vibration and LED setters below do not.
     */
    public void setAllowPushNotifications(boolean allowPushNotifications) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.setGCMOn(allowPushNotifications);
    }

    public boolean isAllowNotificationVibrations() {
        return controllerInternal.isNotificationVibrationOnSetting();
    }

    public void setAllowNotificationVibrations(boolean on) {
        controllerInternal.setNotificationVibrationOn(on);
    }

    public boolean isAllowNotificationLed() {
        return controllerInternal.isNotificationLedOnSetting();
    }

    public void setAllowNotificationLed(boolean on) {
        controllerInternal.setNotificationLedOn(on);
    }

    public String getUserAvatarAssetId() {
        return controllerInternal.getUserAvatarAssetId();
    }

    /**
     * Update the AvatarId for this user.
     * @param assetId is a reference to the AssetId of the avatar image.
     */
    public void setUserAvatarAssetId(final String assetId, final ConfigurationListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.setUserAvatarAssetId(assetId, listener);
    }

    /**
     * Get the list of available tags.
     */
    public void getTagsList(final GetTagListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.getTagsList(listener);
    }

    /**
     * Updates the list of tags the user wants to subscribe for.
     */
    public void setTagsList(List<TagOption> tags, final ConfigurationListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.setTagsList(tags, listener);
    }

    /**
     * Remove the User's Avatar.
     */
    public void removeUserAvatar(final ConfigurationListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.removeUserAvatar(listener);
    }

    /**
     * Update the additional properties
     */
    public void updateAdditionalProperties(List<KeyValuePair> additionalProperties, ServiceController.DonkyServiceListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.updateAdditionalProperties(additionalProperties, listener);
    }

    /**
     * Update country code, email address and phone number in the local storage
     */
    public void updateContactDetailsInDatabase(final String countryCode, final String emailAddress, final String phoneNumber) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.updateUserDetailsInDatabase(countryCode, emailAddress, phoneNumber);
    }

    /**
     * Update country code, email address and phone number
     */
    public void updateUserDetails(final String countryCode, final String emailAddress, final String phoneNumber) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.updateUserDetails(countryCode, emailAddress, phoneNumber);
    }

    /**
     * Update country code, email address and phone number
     */
    public void updateUserDetails(final String countryCode, final String emailAddress, final String phoneNumber, final UpdateUserDetailsListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.updateUserDetails(countryCode, emailAddress, phoneNumber, listener);
    }

    /**
     * Update the UserDetails
     */
    public void updateUserDetails(final UserDetailsUpdate userDetails, ServiceController.DonkyServiceListener serviceListener) throws DonkyException {
        DonkyController.checkSDKState();
        controllerInternal.updateUserDetails(userDetails, serviceListener);
    }

    /**
     * Add an UpdateUserDetailsListener
     */
    public void addUpdateUserDetailsListener(UpdateUserDetailsListener listener) {
        controllerInternal.addUpdateUserDetailsListener(listener);
    }

    /**
     * Remove an UpdateUserDetailsListener
     */
    public void removeUpdateUserDetailsListener(UpdateUserDetailsListener listener) {
        controllerInternal.removeUpdateUserDetailsListener(listener);
    }

    public int getUploadImageJpegQuality() {
        return controllerInternal.getUploadImageJpegQuality();
    }

    public int getUploadImageMaxResX() {
        return controllerInternal.getUploadImageMaxResX();
    }

    public int getUploadImageMaxResY() {
        return controllerInternal.getUploadImageMaxResY();
    }

    public int getForwardingOverlayMessageMaxLength() {
        return controllerInternal.getForwardingOverlayMessageMaxLength();
    }

    /**
     * @return true if no notification exchange has happened within the configured number of minutes
     */
    public boolean isNotificationExchangeRequired() {
        // The minutes value is int-based, so minutes*1000*60 is computed in int before widening
        // and overflows above about 35791 minutes; e.g. 5 minutes gives 300000 ms.
        long maxMillis = controllerInternal.getMaxMinutesWithoutNotificationExchange() * 1000 * 60;
        long last = controllerInternal.getLastNotificationExchangeTimestamp();
        long now = new Date().getTime();

        // Strictly later than the deadline; with last at 0 (never exchanged) any positive clock
        // time makes this true.
        return (now > (last + maxMillis));
    }

    /**
     * Set the time of the last notification exchange to now
     */
    public void setLastNotificationExchangeToNow() {
        controllerInternal.setLastNotificationExchangeToNow();
    }

    /**
     * Maximum number of attachments allowed
     */
    public int getMaxAttachments() {
        return controllerInternal.getMaxAttachments();
    }

    public ClientSettings getConfigurationSettings() {
        return controllerInternal.getClientSettings();
    }

    /**
     * Convenience getters below read the current ClientSettings on every call rather than caching
     * it.
     */
    public boolean isAppChatEnabled() {
        return controllerInternal.getClientSettings().isAppChatEnabled();
    }

    public String getAppChatTitle() {
        return controllerInternal.getClientSettings().getAppChatTitle();
    }

    public boolean isAppContactsEnabled() {
        return controllerInternal.getClientSettings().isAppContactsEnabled();
    }

    public String getAppContactsTitle() {
        return controllerInternal.getClientSettings().getAppContactsTitle();
    }

    public String getAppMessagesTitle() {
        return controllerInternal.getClientSettings().getAppMessagesTitle();
    }

    public boolean isDeleteContactEnabled() {
        return controllerInternal.getClientSettings().isDeleteContactEnabled();
    }

    public boolean isFindContactsEnabled() {
        return controllerInternal.getClientSettings().isFindContactsEnabled();
    }

    public String getIdentifierType() {
        return controllerInternal.getClientSettings().getIdentifierType();
    }

    public boolean isInviteEnabled() {
        return controllerInternal.getClientSettings().isInviteEnabled();
    }

    public String getInvitationMessage() {
        // Placeholders {DisplayName} and {UserId} are replaced literally; String.replace throws if
        // the message or either user value is null.
        String message = controllerInternal.getClientSettings().getInvitationMessage();
        User u = getUser();
        message = message.replace("{DisplayName}", u.getDisplayName());
        message = message.replace("{UserId}", u.getExternalId());
        return message;
    }

    public String getSDKVersionInfo() {
        return controllerInternal.getClientSettings().getVersionInfo();
    }

    public String getContactInvitationMessage() {
        // Same placeholder substitution as getInvitationMessage, on the contact invitation text.
        String message = controllerInternal.getClientSettings().getContactInvitationMessage();
        User u = getUser();
        message = message.replace("{DisplayName}", u.getDisplayName());
        message = message.replace("{UserId}", u.getExternalId());
        return message;
    }

    public boolean isLocationTrackingEnabled() {
        return controllerInternal.getClientSettings().isLocationTrackingEnabled();
    }

    public boolean isManualContactInviteEnabled() {
        return controllerInternal.getClientSettings().isManualContactInviteEnabled();
    }

    public String getMessageRateExceededMessage() {
        return controllerInternal.getClientSettings().getMessageRateExceededMessage();
    }

    public boolean isNavigationEnabled() {
        return controllerInternal.getClientSettings().isNavigationEnabled();
    }

    public String getNoPushMessage() {
        return controllerInternal.getClientSettings().getNoPushMessage();
    }

    public String getTagTitle() {
        return controllerInternal.getClientSettings().getTagTitle();
    }

    public String getSuspendedUserMessage() {
        return controllerInternal.getClientSettings().getSuspendedUserMessage();
    }

    public interface ConfigurationListener extends ServiceController.DonkyServiceListener {}

    /**
     * Tag results arrive through success(List) instead of the plain success callback.
     */
    public interface GetTagListener extends ServiceController.BaseDonkyServiceListener {
        public void success(List<TagOption> tagsList);
    }
}
