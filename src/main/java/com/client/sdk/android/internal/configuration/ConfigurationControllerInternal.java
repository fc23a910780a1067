/*
 * Keeps the SDK's persistent state behind one object: device identity, session token and service
 * root, the user's details, server configuration values, and push and notification preferences.
 * Every value is a string in the in-memory settings map, and putString writes each change through
 * to the Setting table under the same lock. Registration, login and configuration responses arrive
 * through the updateFrom methods, which store values and set the flags that say what must happen
 * next. User changes go to the server first and are stored by StoringListener only on success. It
 * also relays server notifications and events to subscribed modules and queues their
 * acknowledgements as client notifications.
 */
package com.client.sdk.android.internal.configuration;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyModule;
import com.client.sdk.android.core.UpdateUserDetailsListener;
import com.client.sdk.android.core.User;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.ContactControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.ClientNotificationDao;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.Setting;
import com.client.sdk.android.internal.database.SettingDao;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.device.ConfigurationResponse;
import com.client.sdk.android.internal.service.internal.device.RegisterResponse;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceResponse;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountResponse;
import com.client.sdk.android.internal.service.register.login.LoginResponse;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.Listeners;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the device's identity, the session the server gave it, the user's details, the server
 * configuration and the local settings. Everything that must outlive a restart is kept in the
 * Setting table (key/value), read once into memory by initialise.
 */
public class ConfigurationControllerInternal {

    private final Logger log = LoggerFactory.getLogger(ConfigurationControllerInternal.class);

    private static final String OS = "Android";
    private static final String RESOURCE_API_KEY = "ApiKey";

    /**
     * A pending client notification is sent at most this many times more after its first try
     * (the same bound ServiceController uses for validation failures).
     */
    private static final int MAX_CLIENT_NOTIFICATION_RETRIES = 10;
    /**
     * This is passed to queryForAllToSend together with the retry bound, so one exchange carries
     * at most 100 pending client notifications.
     */
    private static final int MAX_CLIENT_NOTIFICATIONS_TO_SEND = 100;
    /**
     * After the server reports the message rate exceeded, sending waits this long.
     */
    private static final long HOLD_MESSAGES_PERIOD_MS = 60L * 1000L;

    // keys of the state kept in the Setting table
    private static final String KEY_DEVICE_ID = "DeviceId";
    /**
     * Every value sits in the Setting table under one of these keys: booleans as "true" or
     * "false", and times as epoch milliseconds. Changing a key string leaves any value stored
     * under the old key unread.
     */
    private static final String KEY_DEVICE_PASSWORD = "DevicePassword";
    private static final String KEY_INTERNAL_USER_ID = "InternalUserId";
    private static final String KEY_EXTERNAL_USER_ID = "ExternalUserId";
    private static final String KEY_USER_DISPLAY_NAME = "UserDisplayName";
    private static final String KEY_USER_EMAIL_ADDRESS = "UserEmailAddress";
    private static final String KEY_USER_PHONE_NUMBER = "UserPhoneNumber";
    private static final String KEY_USER_COUNTRY_CODE = "UserCountryCode";
    private static final String KEY_USER_AVATAR_ASSET_ID = "UserAvatarAssetId";
    private static final String KEY_USER_ADDITIONAL_PROPERTIES = "UserAdditionalProperties";
    private static final String KEY_SERVICE_ROOT_URL = "ServiceRootUrl";
    private static final String KEY_AUTHENTICATION_TOKEN = "AuthenticationToken";
    /**
     * These three flags record what the session still needs: a device registration, a fresh
     * configuration, and whether the device is marked forbidden.
     */
    private static final String KEY_DEVICE_REGISTER_REQUIRED = "DeviceRegisterRequired";
    private static final String KEY_GET_CONFIGURATION_REQUIRED = "GetConfigurationRequired";
    private static final String KEY_FORBIDDEN = "Forbidden";
    /**
     * This is an absolute deadline rather than a duration, so a hold survives a restart until that
     * time passes.
     */
    private static final String KEY_HOLD_MESSAGES_UNTIL = "HoldMessagesUntil";
    private static final String KEY_GCM_REGISTRATION_ID = "GcmRegistrationId";
    private static final String KEY_GCM_REGISTER_REQUIRED = "GcmRegisterRequired";
    private static final String KEY_GCM_ON = "GcmOn";
    /**
     * The ringtone URI has three states: key absent, an empty string, or a URI;
     * getNotificationRingtoneUri reads each one differently.
     */
    private static final String KEY_NOTIFICATION_RINGTONE_URI = "NotificationRingtoneUri";
    private static final String KEY_NOTIFICATION_RINGTONE_NAME = "NotificationRingtoneName";
    private static final String KEY_NOTIFICATION_VIBRATION_ON = "NotificationVibrationOn";
    private static final String KEY_NOTIFICATION_LED_ON = "NotificationLedOn";
    /**
     * Server configuration values are kept under this prefix and their server key.
     */
    private static final String KEY_CONFIGURATION_PREFIX = "Configuration.";

    // server configuration keys (getconfiguration Settings)
    private static final String CONFIG_ASSET_DOWNLOAD_URL_FORMAT = "AssetDownloadUrlFormat";
    /**
     * Each is stored as KEY_CONFIGURATION_PREFIX plus the key, for example
     * "Configuration.MaxAttachments".
     */
    private static final String CONFIG_MAX_ATTACHMENTS = "MaxAttachments";
    private static final String CONFIG_UPLOAD_IMAGE_MAX_RES_X = "UploadImageMaxResX";
    private static final String CONFIG_UPLOAD_IMAGE_MAX_RES_Y = "UploadImageMaxResY";
    private static final String CONFIG_UPLOAD_IMAGE_JPEG_QUALITY = "UploadImageJpegQuality";
    private static final String CONFIG_RICH_MESSAGE_AVAILABILITY_DAYS = "RichMessageAvailabilityDays";
    private static final String CONFIG_MAX_MINUTES_WITHOUT_NOTIFICATION_EXCHANGE = "MaxMinutesWithoutNotificationExchange";
    private static final String CONFIG_FORWARDING_OVERLAY_MESSAGE_MAX_LENGTH = "ForwardingOverlayMessageMaxLength";
    private static final String CONFIG_CONTACTS_TO_FIND_LIMIT = "ContactsToFindLimit";
    private static final String CONFIG_GCM_SENDER_ID = "GcmSenderId";

    /**
     * Appended to the service root URL when the server names no asset download URL format.
     */
    private static final String DEFAULT_ASSET_DOWNLOAD_PATH = "/asset/{0}";
    /**
     * The defaults apply when the server sends no value for a key, or one that is not an integer.
     */
    private static final int DEFAULT_MAX_ATTACHMENTS = 5;
    private static final int DEFAULT_UPLOAD_IMAGE_MAX_RES = 800;
    private static final int DEFAULT_UPLOAD_IMAGE_JPEG_QUALITY = 80;
    private static final int DEFAULT_RICH_MESSAGE_AVAILABILITY_DAYS = 30;
    private static final int DEFAULT_MAX_MINUTES_WITHOUT_NOTIFICATION_EXCHANGE = 5;
    private static final int DEFAULT_FORWARDING_OVERLAY_MESSAGE_MAX_LENGTH = 200;
    private static final int DEFAULT_CONTACTS_TO_FIND_LIMIT = 100;

    private Application application;
    private ClientSettings clientSettings;
    /**
     * This is null until setServiceController is called, and the methods that talk to the server
     * need it set first.
     */
    private ServiceController serviceController;
    private DatabaseController databaseController;
    /**
     * This is null until initialise runs; before then, putString changes only the in-memory map.
     */
    private SettingDao settingDao;
    private ClientNotificationController clientNotificationController;

    /**
     * In-memory copy of the Setting table; also the monitor for every read and write of it.
     */
    private final Map<String, String> settings = new HashMap<String, String>();

    /**
     * Volatile, so a write on one thread is seen by reads on others without a lock. It lives only
     * in memory, so it is 0 after every start until an exchange sets it.
     */
    private volatile long lastNotificationExchangeTimestamp;

    private final Listeners<UpdateUserDetailsListener> updateUserDetailsListeners = new Listeners<UpdateUserDetailsListener>();
    /**
     * Each map goes from a notification or event type to the modules subscribed to it. Each map is
     * also its own lock for subscribe, unsubscribe and getSubscribers.
     */
    private final Map<String, List<DonkyModule>> serverNotificationSubscribers = new HashMap<String, List<DonkyModule>>();
    private final Map<String, List<DonkyModule>> donkyEventSubscribers = new HashMap<String, List<DonkyModule>>();

    /**
     * Used only to convert the additional properties list to and from JSON.
     */
    private final Gson gson = new Gson();

    public ConfigurationControllerInternal(Application application) {
        this.application = application;
        // ClientSettings is built from the application at once, so it is usable before initialise.
        this.clientSettings = new ClientSettings(application);
    }

    /**
     * Reads the stored state, gives the device its id and password the first time, and builds the
     * client notification controller.
     */
    public void initialise(DatabaseController databaseController, MessageControllerInternal messageController, AssetController assetController) {
        // The DAO is kept first so that the putString calls below also reach the table.
        this.databaseController = databaseController;
        this.settingDao = databaseController.getSettingDao();
        try {
            List<Setting> stored = settingDao.queryForAll();
            // Stored rows are loaded before the id checks below, so an existing device id and
            // password are kept rather than replaced.
            synchronized (settings) {
                for (Setting setting : stored) {
                    settings.put(setting.getKey(), setting.getValue());
                }
            }
        } catch (SQLException e) {
            // A read error is logged, and start-up carries on with whatever the map holds.
            log.error("Error reading the stored settings", e);
        }
        // isEmpty treats null and the empty string alike, so either one gets a newly generated id.
        if (TextUtils.isEmpty(getString(KEY_DEVICE_ID))) {
            putString(KEY_DEVICE_ID, IdHelper.generateId());
        }
        if (TextUtils.isEmpty(getString(KEY_DEVICE_PASSWORD))) {
            putString(KEY_DEVICE_PASSWORD, IdHelper.generateId());
        }
        // Built last, once the device id and password exist, and handed this controller.
        clientNotificationController = new ClientNotificationController(application, this, messageController, assetController, databaseController);
    }

    public void setServiceController(ServiceController serviceController) {
        this.serviceController = serviceController;
    }

    public ClientNotificationController getClientNotificationController() {
        return clientNotificationController;
    }

    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    /**
     * The SDK logs in debug detail when the app is built debuggable.
     */
    public boolean isDebugMode() {
        // Tests only the debuggable bit of the app's flags.
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    //-- Identity

    /**
     * The app's string resource "ApiKey"; null when the app has none.
     */
    public String getApiKey() {
        // getIdentifier returns 0 when the app defines no string resource of that name; that case
        // gives null instead of an exception.
        int resourceId = application.getResources().getIdentifier(RESOURCE_API_KEY, "string", application.getPackageName());
        return resourceId == 0 ? null : application.getResources().getString(resourceId);
    }

    /**
     * The app that uses the SDK: its package name.
     */
    public String getClientReference() {
        return application.getPackageName();
    }

    /**
     * The version name of the app that uses the SDK.
     */
    public String getClientVersion() {
        String version = null;
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            log.warn("Error reading the app's version", e);
        }
        // Falls back to "0" when the lookup fails or the app sets no version name, so the result
        // is never null or empty.
        return TextUtils.isEmpty(version) ? "0" : version;
    }

    public String getOS() {
        return OS;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        // Generated once in initialise and kept through re-registration.
        return getString(KEY_DEVICE_ID);
    }

    public String getDevicePassword() {
        return getString(KEY_DEVICE_PASSWORD);
    }

    //-- Session

    public String getServiceRootUrl() {
        // Set only from registration or login responses that carry a non-empty root; null before
        // the first such response.
        return getString(KEY_SERVICE_ROOT_URL);
    }

    /**
     * Never null: without a stored token the result is simply not valid.
     */
    public AuthenticationToken getAuthenticationToken() {
        return new AuthenticationToken(getAuthenticationTokenRaw());
    }

    public String getAuthenticationTokenRaw() {
        return getString(KEY_AUTHENTICATION_TOKEN);
    }

    public boolean isDeviceRegisterRequired() {
        return getBoolean(KEY_DEVICE_REGISTER_REQUIRED, false);
    }

    public boolean isGetConfigurationRequired() {
        return getBoolean(KEY_GET_CONFIGURATION_REQUIRED, false);
    }

    public boolean isForbidden() {
        // Stays set until setForbidden(false) or deleteDeviceDataBeforeReregistration clears it.
        return getBoolean(KEY_FORBIDDEN, false);
    }

    public void setForbidden(boolean forbidden) {
        putBoolean(KEY_FORBIDDEN, forbidden);
    }

    /**
     * Ends the current session before a new registration: the token, the forbidden and hold states
     * and the client notifications still waiting for the old session go. The device keeps its id
     * and password, and the internal user id goes with the registration request.
     */
    public void deleteDeviceDataBeforeReregistration() {
        putString(KEY_AUTHENTICATION_TOKEN, null);
        putBoolean(KEY_DEVICE_REGISTER_REQUIRED, false);
        // After this, isGetConfigurationRequired reports true until the next configuration result.
        putBoolean(KEY_GET_CONFIGURATION_REQUIRED, true);
        putBoolean(KEY_FORBIDDEN, false);
        putString(KEY_HOLD_MESSAGES_UNTIL, null);
        try {
            // The delete builder has no where clause, so every row of the client notification
            // table is removed. A failure is logged and reported to the error listeners, and the
            // settings above stay changed.
            databaseController.getClientNotificationDao().deleteBuilder().delete();
        } catch (SQLException e) {
            log.error("Error deleting the pending client notifications", e);
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
        }
    }

    public void updateFromCreateMobileAccountResult(CreateMobileAccountResponse result, User user) {
        // User details are stored before the session; both flags are then set, so a device
        // registration and a configuration fetch are reported as required.
        updateUser(result.getInternalUserId(), result.getExternalUserId(), result.getAvatarAssetId(), user);
        updateSession(result);
        // the device is registered by a separate call
        putBoolean(KEY_DEVICE_REGISTER_REQUIRED, true);
        putBoolean(KEY_GET_CONFIGURATION_REQUIRED, true);
    }

    public void updateFromCreateMobileAccountAndDeviceResult(CreateMobileAccountAndDeviceResponse result, User user) {
        // Here the device is registered in the same call, so only the configuration stays
        // required.
        updateUser(result.getInternalUserId(), result.getExternalUserId(), result.getAvatarAssetId(), user);
        updateSession(result);
        putBoolean(KEY_DEVICE_REGISTER_REQUIRED, false);
        putBoolean(KEY_GET_CONFIGURATION_REQUIRED, true);
        // Push registration counts as done when push is off or a registration id is already known.
        updateGCMRegisterRequiredAfterDeviceRegister();
    }

    /**
     * A login is followed by a device register; the configuration is only fetched again when the
     * caller asks for it.
     */
    public void updateFromLoginResult(LoginResponse result) {
        // Only the token and root URL change; the user details and the configuration flag keep
        // their values.
        updateSession(result);
        putBoolean(KEY_DEVICE_REGISTER_REQUIRED, true);
    }

    public void updateFromDeviceRegisterResult(RegisterResponse response) {
        putBoolean(KEY_DEVICE_REGISTER_REQUIRED, false);
        updateGCMRegisterRequiredAfterDeviceRegister();
    }

    /**
     * Keeps the server's settings and puts the contacts it names in the contact table as standard
     * contacts, removing standard contacts it no longer names.
     */
    public void updateFromGetConfigurationResult(ConfigurationResponse response) {
        // Each non-empty key is stored under the configuration prefix. A null value removes that
        // key, so its getter falls back to its default. Keys that are not in the response keep
        // their earlier values.
        if (response.getSettings() != null) {
            for (ConfigurationResponse.Setting setting : response.getSettings()) {
                if (setting != null && !TextUtils.isEmpty(setting.getKey())) {
                    putString(KEY_CONFIGURATION_PREFIX + setting.getKey(), setting.getValue());
                }
            }
        }
        if (response.getContacts() != null) {
            updateStandardContacts(response.getContacts());
        }
        // Cleared even when saving the contacts failed, because that error is caught inside
        // updateStandardContacts.
        putBoolean(KEY_GET_CONFIGURATION_REQUIRED, false);
    }

    private void updateStandardContacts(List<ConfigurationResponse.Contact> contacts) {
        // Contacts are sorted into added and updated lists so that one change notification can be
        // sent at the end.
        List<Contact> added = new LinkedList<Contact>();
        List<Contact> updated = new LinkedList<Contact>();
        ContactControllerInternal contactController = DonkyController.getInstance().getContactController();
        ContactDao contactDao = databaseController.getContactDao();
        try {
            List<String> ids = new ArrayList<String>(contacts.size());
            for (ConfigurationResponse.Contact configurationContact : contacts) {
                if (configurationContact == null || TextUtils.isEmpty(configurationContact.getInternalUserId())) {
                    continue;
                }
                // Existence is checked before getOrCreateContact, which may create the row, so
                // that new contacts are counted as added.
                boolean exists = contactDao.queryForId(configurationContact.getInternalUserId()) != null;
                Contact contact = contactController.getOrCreateContact(configurationContact.getInternalUserId(),
                        configurationContact.getExternalUserId(), configurationContact.getDisplayName());
                // Copies the configuration fields onto the row and marks it standard before it is
                // written back.
                configurationContact.toDB(contact);
                contact.setStandard(true);
                contactDao.update(contact);
                // Only ids that passed the check above are collected; entries without an internal
                // user id are skipped entirely.
                ids.add(configurationContact.getInternalUserId());
                if (exists) {
                    updated.add(contact);
                } else {
                    added.add(contact);
                }
            }
            // Runs after every listed contact is saved, and deletes the standard contacts that
            // this response does not name.
            contactDao.deleteStandardContactsNotIn(ids);
        } catch (Exception e) {
            // On any error the loop stops, but the contacts already processed are still reported
            // below.
            log.error("Error saving the contacts of the configuration", e);
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
        }
        if (!added.isEmpty() || !updated.isEmpty()) {
            // Listeners are told only when something was added or updated; the removed list passed
            // here is always empty.
            contactController.notifyContactsUpdated(added, updated, new LinkedList<Contact>());
        }
    }

    private void updateSession(com.client.sdk.android.internal.service.register.RegisterResponse result) {
        // The token is always overwritten, even with null. The root URL is overwritten only when
        // the response has one, so an empty value keeps the old URL.
        putString(KEY_AUTHENTICATION_TOKEN, result.getAuthenticationToken());
        if (!TextUtils.isEmpty(result.getServiceRootUrl())) {
            putString(KEY_SERVICE_ROOT_URL, result.getServiceRootUrl());
        }
    }

    private void updateUser(String internalUserId, String externalUserId, String avatarAssetId, User user) {
        putString(KEY_INTERNAL_USER_ID, internalUserId);
        // The server's external id wins when present. For example, a response with "" and a user
        // whose external id is "abc" stores "abc".
        putString(KEY_EXTERNAL_USER_ID, TextUtils.isEmpty(externalUserId) ? user.getExternalId() : externalUserId);
        putString(KEY_USER_AVATAR_ASSET_ID, avatarAssetId);
        putString(KEY_USER_DISPLAY_NAME, user.getDisplayName());
        putString(KEY_USER_EMAIL_ADDRESS, user.getEmail());
        putString(KEY_USER_PHONE_NUMBER, user.getMobilePhone());
        putString(KEY_USER_COUNTRY_CODE, user.getCountryCode());
        // A null properties list removes the stored JSON.
        putAdditionalProperties(user.getAdditionalProperties());
    }

    //-- User

    /**
     * A new object holding the stored details of the user.
     */
    public User getUser() {
        // Built fresh from the settings on every call; changing the returned object changes
        // nothing stored.
        User user = new User();
        user.setInternalId(getInternalUserId());
        user.setExternalId(getExternalUserId());
        user.setDisplayName(getUserDisplayName());
        user.setEmail(getUserEmailAddress());
        user.setMobilePhone(getUserPhoneNumber());
        user.setCountryCode(getUserCountryCode());
        user.setAvatarId(getUserAvatarAssetId());
        // getAdditionalProperties never returns null, so the loop needs no check.
        for (KeyValuePair property : getAdditionalProperties()) {
            user.addAdditionalProperty(property.getKey(), property.getValue());
        }
        return user;
    }

    public String getInternalUserId() {
        return getString(KEY_INTERNAL_USER_ID);
    }

    public String getExternalUserId() {
        return getString(KEY_EXTERNAL_USER_ID);
    }

    public void setExternalUserId(String externalUserId) {
        // Stored locally only, with no server call.
        putString(KEY_EXTERNAL_USER_ID, externalUserId);
    }

    public String getUserDisplayName() {
        return getString(KEY_USER_DISPLAY_NAME);
    }

    public String getUserEmailAddress() {
        return getString(KEY_USER_EMAIL_ADDRESS);
    }

    public String getUserPhoneNumber() {
        return getString(KEY_USER_PHONE_NUMBER);
    }

    public String getUserCountryCode() {
        return getString(KEY_USER_COUNTRY_CODE);
    }

    public String getUserAvatarAssetId() {
        return getString(KEY_USER_AVATAR_ASSET_ID);
    }

    public void setUserDisplayName(String displayName) {
        // A null listener is allowed, because StoringListener checks for it before each call.
        setUserDisplayName(displayName, null);
    }

    /**
     * The name is stored once the server has taken it.
     */
    public void setUserDisplayName(final String displayName, ServiceController.DonkyServiceListener listener) {
        // The server call comes first; if it fails, the stored name stays as it was.
        serviceController.changeDisplayName(displayName, new StoringListener(listener) {
            @Override
            protected void store() {
                putString(KEY_USER_DISPLAY_NAME, displayName);
            }
        });
    }

    public void setUserAvatarAssetId(final String assetId, ConfigurationController.ConfigurationListener listener) {
        serviceController.setAvatar(assetId, new StoringListener(listener) {
            @Override
            protected void store() {
                putString(KEY_USER_AVATAR_ASSET_ID, assetId);
            }
        });
    }

    public void removeUserAvatar(ConfigurationController.ConfigurationListener listener) {
        serviceController.removeAvatar(new StoringListener(listener) {
            @Override
            protected void store() {
                // A null value deletes the setting, so getUserAvatarAssetId then returns null.
                putString(KEY_USER_AVATAR_ASSET_ID, null);
            }
        });
    }

    public void getTagsList(ConfigurationController.GetTagListener listener) {
        // Passed straight to the service; nothing is stored here.
        serviceController.getTagOptions(listener);
    }

    /**
     * Sends the values of the selected tags.
     */
    public void setTagsList(List<TagOption> tags, ConfigurationController.ConfigurationListener listener) {
        // Only selected, non-null tags are sent. For tags a (selected), b (not selected) and c
        // (selected), the list is [a, c]. A null list sends an empty one.
        List<String> selectedTags = new ArrayList<String>();
        if (tags != null) {
            for (TagOption tag : tags) {
                if (tag != null && tag.isSelected()) {
                    selectedTags.add(tag.getValue());
                }
            }
        }
        serviceController.setTags(selectedTags, listener);
    }

    public void updateAdditionalProperties(final List<KeyValuePair> additionalProperties, ServiceController.DonkyServiceListener listener) {
        serviceController.updateAdditionalProperties(additionalProperties, new StoringListener(listener) {
            @Override
            protected void store() {
                putAdditionalProperties(additionalProperties);
            }
        });
    }

    /**
     * Stores the details locally only.
     */
    public void updateUserDetailsInDatabase(String countryCode, String emailAddress, String phoneNumber) {
        // No server call is made, and a null argument deletes that setting.
        putString(KEY_USER_COUNTRY_CODE, countryCode);
        putString(KEY_USER_EMAIL_ADDRESS, emailAddress);
        putString(KEY_USER_PHONE_NUMBER, phoneNumber);
    }

    public void updateUserDetails(String countryCode, String emailAddress, String phoneNumber) {
        // There is no caller listener here; only the added UpdateUserDetailsListeners hear the
        // outcome.
        updateUserDetails(countryCode, emailAddress, phoneNumber, null);
    }

    /**
     * Sends the details and stores them once the server has taken them. The given listener and the
     * added UpdateUserDetailsListeners hear the outcome.
     */
    public void updateUserDetails(final String countryCode, final String emailAddress, final String phoneNumber, UpdateUserDetailsListener listener) {
        serviceController.updateContactDetails(countryCode, emailAddress, phoneNumber, new UserDetailsListener(listener) {
            @Override
            protected void store() {
                updateUserDetailsInDatabase(countryCode, emailAddress, phoneNumber);
            }
        });
    }

    public void updateUserDetails(final UserDetailsUpdate userDetails, ServiceController.DonkyServiceListener listener) {
        // Unlike the three-value form, this also stores the external id, display name, avatar and
        // additional properties on success.
        serviceController.updateUserDetails(userDetails, new UserDetailsListener(listener) {
            @Override
            protected void store() {
                // Every field is written, so a null field in the update deletes the stored value
                // for that field.
                putString(KEY_EXTERNAL_USER_ID, userDetails.getExternalId());
                putString(KEY_USER_DISPLAY_NAME, userDetails.getDisplayName());
                putString(KEY_USER_AVATAR_ASSET_ID, userDetails.getAvatarAssetId());
                putAdditionalProperties(userDetails.getAdditionalProperties());
                updateUserDetailsInDatabase(userDetails.getCountryCode(), userDetails.getEmailAddress(), userDetails.getMobileNumber());
            }
        });
    }

    public void addUpdateUserDetailsListener(UpdateUserDetailsListener listener) {
        // Added listeners hear the outcome of every updateUserDetails call, not only calls made by
        // whoever added them.
        updateUserDetailsListeners.add(listener);
    }

    public void removeUpdateUserDetailsListener(UpdateUserDetailsListener listener) {
        updateUserDetailsListeners.remove(listener);
    }

    private List<KeyValuePair> getAdditionalProperties() {
        List<KeyValuePair> properties = null;
        String json = getString(KEY_USER_ADDITIONAL_PROPERTIES);
        // An absent or empty value skips parsing, and the method then returns a new empty list
        // rather than null.
        if (!TextUtils.isEmpty(json)) {
            properties = gson.fromJson(json, new TypeToken<List<KeyValuePair>>() {}.getType());
        }
        return properties == null ? new ArrayList<KeyValuePair>(0) : properties;
    }

    private void putAdditionalProperties(List<KeyValuePair> additionalProperties) {
        // A null list deletes the key, while an empty list is stored as "[]" and read back as
        // empty.
        putString(KEY_USER_ADDITIONAL_PROPERTIES, additionalProperties == null ? null : gson.toJson(additionalProperties));
    }

    /**
     * Stores a change once the server has accepted it, then passes every outcome on to the
     * caller's listener, when there is one.
     */
    private abstract class StoringListener implements ServiceController.DonkyServiceListener {

        /**
         * May be null; in that case each outcome is only stored, or dropped.
         */
        private final ServiceController.DonkyServiceListener listener;

        private StoringListener(ServiceController.DonkyServiceListener listener) {
            this.listener = listener;
        }

        protected abstract void store();

        @Override
        public void success() {
            // Storing comes before the caller's success callback, so that callback already sees
            // the new value through the getters.
            store();
            if (listener != null) {
                listener.success();
            }
        }

        @Override
        public void error(DonkyException exception) {
            // On either kind of failure nothing is stored; the failure is only passed on.
            if (listener != null) {
                listener.error(exception);
            }
        }

        @Override
        public void serviceError(List<ValidationFailure> validationFailures) {
            if (listener != null) {
                listener.serviceError(validationFailures);
            }
        }
    }

    /**
     * Also tells the added UpdateUserDetailsListeners.
     */
    private abstract class UserDetailsListener extends StoringListener {

        private UserDetailsListener(ServiceController.DonkyServiceListener listener) {
            super(listener);
        }

        @Override
        public void success() {
            // The stored change and the caller's listener come first. Each added listener then
            // runs in its own try/catch, so one failing listener does not stop the rest.
            super.success();
            for (UpdateUserDetailsListener l : updateUserDetailsListeners) {
                try {
                    l.success();
                } catch (Throwable t) {
                    log.warn("Error notifying listener of user details update", t);
                }
            }
        }

        @Override
        public void error(DonkyException exception) {
            super.error(exception);
            for (UpdateUserDetailsListener l : updateUserDetailsListeners) {
                try {
                    l.error(exception);
                } catch (Throwable t) {
                    log.warn("Error notifying listener of user details update error", t);
                }
            }
        }

        @Override
        public void serviceError(List<ValidationFailure> validationFailures) {
            super.serviceError(validationFailures);
            for (UpdateUserDetailsListener l : updateUserDetailsListeners) {
                try {
                    l.serviceError(validationFailures);
                } catch (Throwable t) {
                    log.warn("Error notifying listener of user details update service error", t);
                }
            }
        }
    }

    //-- Notification exchange

    /**
     * Runs one exchange result through a NotificationExchangeHandler. Returns true when
     * acknowledgements were queued, so another exchange should send them.
     */
    public boolean updateFromNotificationExchangeResult(ServiceController serviceController, NotificationResponse response, Handler listenerHandler,
            Handler subscribersHandler, List<ClientNotification> sentClientNotifications) {
        // The steps run in a fixed order: process the server notifications, tell listeners and
        // subscribers, save new client notifications, then delete the sent ones.
        NotificationExchangeHandler handler = new NotificationExchangeHandler(response, listenerHandler, subscribersHandler, MAX_CLIENT_NOTIFICATION_RETRIES);
        // The handler is registered with the controller singleton before any processing starts.
        DonkyController.getInstance().setNotificationExchangeHandlerControllers(handler);
        handler.processServerNotifications();
        handler.notifyListeners();
        handler.notifySubscribers();
        ClientNotificationDao clientNotificationDao = databaseController.getClientNotificationDao();
        boolean reRun = handler.saveClientNotifications(clientNotificationDao);
        // Sent notifications are deleted only after the response has been handled; if an earlier
        // step throws, they stay queued.
        handler.deleteSentClientNotifications(clientNotificationDao, sentClientNotifications);
        return reRun;
    }

    /**
     * The pending client notifications, oldest first; an empty list when none or on error.
     */
    public List<ClientNotification> getClientNotificationsForExchange() {
        List<ClientNotification> clientNotifications = null;
        try {
            // Fetches at most MAX_CLIENT_NOTIFICATIONS_TO_SEND rows, and only those still under
            // the retry bound.
            clientNotifications = databaseController.getClientNotificationDao().queryForAllToSend(MAX_CLIENT_NOTIFICATION_RETRIES, MAX_CLIENT_NOTIFICATIONS_TO_SEND);
        } catch (SQLException e) {
            log.error("Error loading client notifications to send", e);
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
        }
        // Never null, so callers can iterate without a check.
        return clientNotifications == null ? new ArrayList<ClientNotification>(0) : clientNotifications;
    }

    public long getLastNotificationExchangeTimestamp() {
        // 0 until the first exchange of this run.
        return lastNotificationExchangeTimestamp;
    }

    public void setLastNotificationExchangeToNow() {
        // Uses wall-clock time, so a change to the device clock shifts the measured interval.
        lastNotificationExchangeTimestamp = System.currentTimeMillis();
    }

    //-- Server configuration

    public int getMaxMinutesWithoutNotificationExchange() {
        // Each configuration getter reads the stored server value on every call, so a new
        // configuration result takes effect at once.
        return getConfigurationInt(CONFIG_MAX_MINUTES_WITHOUT_NOTIFICATION_EXCHANGE, DEFAULT_MAX_MINUTES_WITHOUT_NOTIFICATION_EXCHANGE);
    }

    public int getUploadImageJpegQuality() {
        return getConfigurationInt(CONFIG_UPLOAD_IMAGE_JPEG_QUALITY, DEFAULT_UPLOAD_IMAGE_JPEG_QUALITY);
    }

    public int getUploadImageMaxResX() {
        return getConfigurationInt(CONFIG_UPLOAD_IMAGE_MAX_RES_X, DEFAULT_UPLOAD_IMAGE_MAX_RES);
    }

    public int getUploadImageMaxResY() {
        return getConfigurationInt(CONFIG_UPLOAD_IMAGE_MAX_RES_Y, DEFAULT_UPLOAD_IMAGE_MAX_RES);
    }

    public int getForwardingOverlayMessageMaxLength() {
        return getConfigurationInt(CONFIG_FORWARDING_OVERLAY_MESSAGE_MAX_LENGTH, DEFAULT_FORWARDING_OVERLAY_MESSAGE_MAX_LENGTH);
    }

    public int getMaxAttachments() {
        return getConfigurationInt(CONFIG_MAX_ATTACHMENTS, DEFAULT_MAX_ATTACHMENTS);
    }

    public int getContactsToFindLimit() {
        return getConfigurationInt(CONFIG_CONTACTS_TO_FIND_LIMIT, DEFAULT_CONTACTS_TO_FIND_LIMIT);
    }

    public int getRichMessageAvailabilityDays() {
        return getConfigurationInt(CONFIG_RICH_MESSAGE_AVAILABILITY_DAYS, DEFAULT_RICH_MESSAGE_AVAILABILITY_DAYS);
    }

    /**
     * Without a format from the server, assets are fetched from the service root (or, before
     * one is known, the app's service URL).
     */
    public String getAssetDownloadUrlFormat() {
        // With no server format, a root of R gives R/asset/{0}. The root URL from registration
        // takes precedence over the app's service URL.
        String format = getString(KEY_CONFIGURATION_PREFIX + CONFIG_ASSET_DOWNLOAD_URL_FORMAT);
        if (TextUtils.isEmpty(format)) {
            String root = getServiceRootUrl();
            if (TextUtils.isEmpty(root)) {
                root = clientSettings.getServiceUrl();
            }
            format = root + DEFAULT_ASSET_DOWNLOAD_PATH;
        }
        return format;
    }

    public boolean isHoldMessages() {
        String holdUntil = getString(KEY_HOLD_MESSAGES_UNTIL);
        // The empty check short-circuits before parseLong. For example, a stored deadline of
        // 1000060000 at time 1000000000 gives true, and at time 1000060000 itself gives false.
        return !TextUtils.isEmpty(holdUntil) && System.currentTimeMillis() < Long.parseLong(holdUntil);
    }

    /**
     * Holds sending for HOLD_MESSAGES_PERIOD_MS from now.
     */
    public void setHoldMessages() {
        // Each call restarts the hold from now rather than extending the old deadline.
        putString(KEY_HOLD_MESSAGES_UNTIL, String.valueOf(System.currentTimeMillis() + HOLD_MESSAGES_PERIOD_MS));
    }

    /**
     * Reads a prefixed configuration value. " 7 " is trimmed and gives 7, "abc" logs a warning and
     * gives the default, and an absent key gives the default.
     */
    private int getConfigurationInt(String key, int defaultValue) {
        int result = defaultValue;
        String value = getString(KEY_CONFIGURATION_PREFIX + key);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                log.warn("Configuration value " + key + " is not a number: " + value);
            }
        }
        return result;
    }

    //-- GCM

    /**
     * The server's sender id, else the app's SenderId resource.
     */
    public String getGCMSenderId() {
        String senderId = getString(KEY_CONFIGURATION_PREFIX + CONFIG_GCM_SENDER_ID);
        // An empty server value counts as absent, so the value from ClientSettings is used
        // instead.
        return TextUtils.isEmpty(senderId) ? clientSettings.getSenderId() : senderId;
    }

    public String getGCMRegistrationId() {
        return getString(KEY_GCM_REGISTRATION_ID);
    }

    public void setGCMRegistrationId(String registrationId) {
        putString(KEY_GCM_REGISTRATION_ID, registrationId);
    }

    /**
     * True until the server has been told the device's push state (registration id, or push off)
     * by a device registration.
     */
    public boolean isGCMRegisterRequired() {
        // Defaults to true, so a device that has never registered reports push registration as
        // still required.
        return getBoolean(KEY_GCM_REGISTER_REQUIRED, true);
    }

    public boolean isGCMOnUserSetting() {
        // Push is on by default until the user turns it off.
        return getBoolean(KEY_GCM_ON, true);
    }

    /**
     * Turning push off drops the registration id. Either way the device registers again in the
     * background, with or without a registration id.
     */
    public void setGCMOn(boolean on) {
        putBoolean(KEY_GCM_ON, on);
        if (!on) {
            // With push off, no registration id remains stored.
            putString(KEY_GCM_REGISTRATION_ID, null);
        }
        // The flag is set before the background registration starts. When no service controller
        // has been set yet, the call is skipped but the flag still records the need.
        putBoolean(KEY_GCM_REGISTER_REQUIRED, true);
        if (serviceController != null) {
            serviceController.registerGCMInBackground();
        }
    }

    private void updateGCMRegisterRequiredAfterDeviceRegister() {
        // Cleared only when push is off or an id is known; otherwise the flag keeps its current
        // value.
        if (!isGCMOnUserSetting() || !TextUtils.isEmpty(getGCMRegistrationId())) {
            putBoolean(KEY_GCM_REGISTER_REQUIRED, false);
        }
    }

    //-- Notification settings

    /**
     * The system notification sound until another is chosen; null when the sound is off.
     */
    public Uri getNotificationRingtoneUri() {
        String uri = getString(KEY_NOTIFICATION_RINGTONE_URI);
        // null means the key was never stored, so the system default sound is used. An empty
        // string, stored by removeNotificationRingtone, means no sound.
        if (uri == null) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * An empty name stands for the system sound.
     */
    public String getNotificationRingtoneName() {
        String name = getString(KEY_NOTIFICATION_RINGTONE_NAME);
        // An absent name reads as empty, the same as a name stored as empty.
        return name == null ? "" : name;
    }

    public void setNotificationRingtone(Uri ringtoneUri, String ringtoneName) {
        // Null arguments are stored as empty strings rather than removed, so the URI getter then
        // returns null (no sound) instead of the default.
        putString(KEY_NOTIFICATION_RINGTONE_URI, ringtoneUri == null ? "" : ringtoneUri.toString());
        putString(KEY_NOTIFICATION_RINGTONE_NAME, ringtoneName == null ? "" : ringtoneName);
    }

    /**
     * No sound.
     */
    public void removeNotificationRingtone() {
        setNotificationRingtone(null, null);
    }

    public void useSystemNotificationRingtone() {
        // Stores the default URI explicitly, with an empty name.
        setNotificationRingtone(Settings.System.DEFAULT_NOTIFICATION_URI, null);
    }

    public boolean isNotificationVibrationOnSetting() {
        // Vibration and the LED default to on until they are set.
        return getBoolean(KEY_NOTIFICATION_VIBRATION_ON, true);
    }

    public void setNotificationVibrationOn(boolean on) {
        putBoolean(KEY_NOTIFICATION_VIBRATION_ON, on);
    }

    public boolean isNotificationLedOnSetting() {
        return getBoolean(KEY_NOTIFICATION_LED_ON, true);
    }

    public void setNotificationLedOn(boolean on) {
        putBoolean(KEY_NOTIFICATION_LED_ON, on);
    }

    //-- Modules

    public void subscribeForServerNotifications(DonkyModule module, List<String> types) {
        // A module that subscribes twice to the same type is kept only once.
        subscribe(serverNotificationSubscribers, module, types);
    }

    public void unsubscribeFromServerNotifications(DonkyModule module, List<String> types) {
        unsubscribe(serverNotificationSubscribers, module, types);
    }

    public void subscribeForDonkyEvents(DonkyModule module, List<String> types) {
        subscribe(donkyEventSubscribers, module, types);
    }

    public void unsubscribeFromDonkyEvents(DonkyModule module, List<String> types) {
        unsubscribe(donkyEventSubscribers, module, types);
    }

    public boolean isSubscriberRegisteredForServerNotification(String type) {
        return !getSubscribers(serverNotificationSubscribers, type).isEmpty();
    }

    /**
     * Hands each server notification to the modules subscribed to its type. A notification that a
     * module reports as handled is acknowledged in the next exchange, which the modules' request
     * for a rerun brings forward.
     */
    public void notifySubscribersAboutServerNotification(List<NotificationResponse.ServerNotification> serverNotifications) {
        // acknowledged becomes true only when at least one new acknowledgement row was created.
        boolean acknowledged = false;
        for (NotificationResponse.ServerNotification serverNotification : serverNotifications) {
            boolean handled = false;
            for (DonkyModule module : getSubscribers(serverNotificationSubscribers, serverNotification.getType())) {
                try {
                    // |= does not short-circuit, so every subscribed module is called even after
                    // one has handled the notification. A module that throws counts as not
                    // handling it.
                    handled |= module.notificationReceived(serverNotification);
                } catch (Throwable t) {
                    log.warn("Error notifying module about server notification " + serverNotification.getType(), t);
                }
            }
            if (handled) {
                // One acknowledgement is saved per notification, however many modules handled it.
                acknowledged |= saveAck(serverNotification);
            }
        }
        if (acknowledged) {
            // A rerun is requested once for the whole batch, not once per notification.
            DonkyController.getInstance().getDonkyClient().notifySDKModuleWantsToReRunNotificationExchange();
        }
    }

    public void notifySubscribersAboutDonkyEvent(String event, HashMap<String, String> data) {
        for (DonkyModule module : getSubscribers(donkyEventSubscribers, event)) {
            try {
                // An exception from one module is logged and does not stop delivery to the others.
                module.onDonkyEvent(event, data);
            } catch (Throwable t) {
                log.warn("Error notifying module about event " + event, t);
            }
        }
    }

    private boolean saveAck(NotificationResponse.ServerNotification serverNotification) {
        boolean saved = false;
        try {
            ClientNotification ack = ClientNotification.ackFor(serverNotification);
            ClientNotificationDao clientNotificationDao = databaseController.getClientNotificationDao();
            // An acknowledgement with the same notification id and type is not created twice;
            // saveAck then returns false, as it also does on a database error.
            if (clientNotificationDao.queryForExisting(ack.getNotificationId(), ack.getType()) == null) {
                clientNotificationDao.create(ack);
                saved = true;
            }
        } catch (SQLException e) {
            log.error("Error saving the acknowledgement of server notification " + serverNotification.getNotificationId(), e);
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
        }
        return saved;
    }

    private void subscribe(Map<String, List<DonkyModule>> subscribers, DonkyModule module, List<String> types) {
        // A null module or type list is ignored.
        if (module == null || types == null) {
            return;
        }
        synchronized (subscribers) {
            for (String type : types) {
                List<DonkyModule> modules = subscribers.get(type);
                if (modules == null) {
                    modules = new ArrayList<DonkyModule>();
                    subscribers.put(type, modules);
                }
                // A module appears at most once per type, however often it subscribes.
                if (!modules.contains(module)) {
                    modules.add(module);
                }
            }
        }
    }

    private void unsubscribe(Map<String, List<DonkyModule>> subscribers, DonkyModule module, List<String> types) {
        if (module == null || types == null) {
            return;
        }
        synchronized (subscribers) {
            for (String type : types) {
                List<DonkyModule> modules = subscribers.get(type);
                if (modules != null) {
                    modules.remove(module);
                    // Empty lists are removed, so the map holds only types that have subscribers.
                    if (modules.isEmpty()) {
                        subscribers.remove(type);
                    }
                }
            }
        }
    }

    private List<DonkyModule> getSubscribers(Map<String, List<DonkyModule>> subscribers, String type) {
        synchronized (subscribers) {
            List<DonkyModule> modules = subscribers.get(type);
            // Returns a copy, so callers iterate outside the lock and a module may subscribe or
            // unsubscribe while it is being notified.
            return modules == null ? new ArrayList<DonkyModule>(0) : new ArrayList<DonkyModule>(modules);
        }
    }

    //-- Setting table

    private String getString(String key) {
        // Reads only memory; the table is read once, in initialise.
        synchronized (settings) {
            return settings.get(key);
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // parseBoolean gives true only for "true" in any letter case. Any other stored text reads
        // as false, and an absent key reads as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /**
     * A null value removes the key.
     */
    private void putString(String key, String value) {
        // The lock covers both the map update and the table write, so concurrent callers update
        // both in the same order.
        synchronized (settings) {
            if (value == null) {
                settings.remove(key);
            } else {
                settings.put(key, value);
            }
            if (settingDao != null) {
                try {
                    if (value == null) {
                        settingDao.deleteById(key);
                    } else {
                        settingDao.createOrUpdate(new Setting(key, value));
                    }
                } catch (SQLException e) {
                    // A failed write is only logged, so the map then holds the new value while the
                    // table keeps the old one.
                    log.error("Error storing setting " + key, e);
                }
            }
        }
    }
}
