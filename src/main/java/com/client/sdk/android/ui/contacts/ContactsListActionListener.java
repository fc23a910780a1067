package com.client.sdk.android.ui.contacts;

import com.client.sdk.android.core.contacts.Contact;

import java.util.List;

/**
 * A listener to fire when someone taps on the create message action bar item from the {@link ContactsListView}.
 */
public interface ContactsListActionListener {
    /**
     * A user has chosen to create a new message from the list of contacts.
     * @param contacts the contacts to message
     * @param isGroup true if this is a group message
     * @param isSms true if the user has chosen the SMS option
     */
    void createMessage(List<Contact> contacts, boolean isGroup, boolean isSms);
}
