package com.client.sdk.android.core.contacts;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.internal.utils.DonkyListener;

/**
 * Listener to notify the outcome of adding a contact
 */
public interface AddContactListener extends DonkyListener {
    /**
     * Notification of a successful contact add
     * @param contact
     */
    public void contactAdded(Contact contact);

    /**
     * Notification of a failed contact add where the contact does not exist as a user
     * @param externalUserId
     */
    public void contactNotFound(String externalUserId);

    /**
     * Notification of unsuccessful add contact due to an error e.g. network failure
     * @param externalUserId
     * @param exception
     */
    public void contactAddError(String externalUserId, DonkyException exception);
}
