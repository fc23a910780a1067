package com.client.sdk.android.core.contacts;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Listener to notify the outcome of findContacts operation
 */
public interface FindContactsListener extends DonkyListener {

    /**
     * Notification that new contacts were found
     * @param foundContacts
     */
    public void contactsFound(List<Contact> foundContacts);

    /**
     * Notification that no new contacts were found for the search parameters.
     */
    public void noContactsFound();

    /**
     * Notification that an error occurred whilst trying to find contacts
     * @param exception
     */
    public void findContactsError(DonkyException exception);
}
