/*
 * Callback for a tapped contact, whose result the fragment returns as its click result.
 */
package com.client.sdk.android.ui.contacts;

import com.client.sdk.android.core.contacts.Contact;

public interface ContactsListListener {
    boolean contactSelected(Contact contact, boolean isAllContactsSelected);
}
