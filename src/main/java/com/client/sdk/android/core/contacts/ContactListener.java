package com.client.sdk.android.core.contacts;

import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Listener to notify when contacts are added, updated or deleted.
 */
public interface ContactListener extends DonkyListener {
    /**
     * Notification of contacts being added, updated or deleted.
     * @param added
     * @param updated
     * @param deleted
     */
    public void contactsUpdated(List<Contact> added, List<Contact> updated, List<Contact> deleted);
}
