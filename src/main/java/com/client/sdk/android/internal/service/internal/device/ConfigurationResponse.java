/*
 * Holds a configuration reply as three lists: contacts, key/value settings and button sets, each
 * filled by Gson from the matching field. A list missing from the reply stays null, so callers
 * must check for null before iterating. The nested Contact can copy itself into a database contact
 * through toDB.
 */
package com.client.sdk.android.internal.service.internal.device;

import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigurationResponse extends InternalResponse {

    @SerializedName("Contacts")
    private List<Contact> contacts;

    @SerializedName("Settings")
    private List<Setting> settings;

    @SerializedName("ButtonSets")
    private List<ButtonSet> buttonSets;

    /**
     * May return null when Contacts is missing from the reply.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public List<ButtonSet> getButtonSets() {
        return buttonSets;
    }

    /**
     * Pairs a set id with its ordered button values.
     */
    public class ButtonSet {

        @SerializedName("ButtonSetId")
        private String buttonSetId;

        @SerializedName("ButtonValues")
        private List<String> buttonValues;

        public String getButtonSetId() {
            return buttonSetId;
        }

        public List<String> getButtonValues() {
            return buttonValues;
        }
    }

    /**
     * Shares its name with the database Contact class, which is why toDB spells that type out in
     * full.
     */
    public class Contact {

        @SerializedName("InternalUserId")
        private String internalUserId;

        @SerializedName("ExternalUserId")
        private String externalUserId;

        @SerializedName("DisplayName")
        private String displayName;

        @SerializedName("AvatarAssetId")
        private String avatarAssetId;

        @SerializedName("EmailAddress")
        private String emailAddress;

        @SerializedName("PhoneNumber")
        private String phoneNumber;

        @SerializedName("AdditionalProperties")
        private List<KeyValuePair> additionalProperties;

        public String getInternalUserId() {
            return internalUserId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatarAssetId() {
            return avatarAssetId;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public List<KeyValuePair> getAdditionalProperties() {
            return additionalProperties;
        }

        /**
         * Copies five fields onto the given row. The internal id and additional properties are not
         * copied, so the row keeps whatever internal id it already had. Fields that are null in
         * the reply reach the setters as null.
         */
        public void toDB(com.client.sdk.android.internal.database.Contact contact) {
            contact.setExternalId(externalUserId);
            contact.setDisplayName(displayName);
            contact.setAvatarId(avatarAssetId);
            contact.setEmail(emailAddress);
            contact.setMobilePhone(phoneNumber);
        }
    }

    /**
     * One setting held as a pair of strings; any parsing of the value is left to the caller.
     */
    public class Setting {

        @SerializedName("Key")
        private String key;

        @SerializedName("Value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
