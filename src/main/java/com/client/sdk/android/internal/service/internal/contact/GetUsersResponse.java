/*
 * Turns the Users array of a lookup reply into core Contact objects, building a new list on every
 * getUsers call.
 */
package com.client.sdk.android.internal.service.internal.contact;

import android.text.TextUtils;

import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetUsersResponse extends InternalResponse {

    @SerializedName("Users")
    private List<User> users;

    /**
     * Returns an empty list when Users is absent. Entries that are null or have a null or empty
     * internal id are dropped. A later entry that repeats an earlier internal id is ignored, so
     * the first one wins: ids A, "", A, B give two contacts, A then B.
     */
    public List<Contact> getUsers() {
        int usersSize = 0;
        if (this.users != null) {
            usersSize = this.users.size();
        }

        // contactIds tracks the ids already added; its contains check is linear, which makes the
        // loop quadratic in the number of users.
        List<String> contactIds = new ArrayList<>(usersSize);
        List<Contact> contacts = new ArrayList<>(usersSize);

        if (this.users != null) {
            for (User u : users) {
                if (u != null && !TextUtils.isEmpty(u.internalUserId) && !contactIds.contains(u.internalUserId)) {

                    Contact c = new Contact();
                    c.setAvatarId(u.avatarAssetId);
                    c.setDisplayName(u.displayName);
                    c.setEmail(u.emailAddress);
                    c.setExternalId(u.externalUserId);
                    c.setInternalId(u.internalUserId);
                    c.setMobilePhone(u.phoneNumber);
                    contacts.add(c);
                    contactIds.add(u.internalUserId);
                }
            }
            return contacts;
        }
        return contacts;
    }

    /**
     * Reply-only shape that Gson reads and only getUsers consumes.
     */
    private class User {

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
    }
}
