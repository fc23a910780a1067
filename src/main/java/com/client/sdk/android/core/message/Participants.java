/*
 * Holds the contacts of a group thread's participants together with the user's own contact, and
 * resolves message senders to contacts. A map keyed by internal id is built at construction and
 * checked first. On a miss, the list is scanned for a matching external or internal id, and after
 * that ContactController is asked. Contacts found this way are cached in the map, while the list
 * itself is left unchanged.
 */
package com.client.sdk.android.core.message;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple class to hold a list of the contacts of active participants in the group thread plus the user.
 */
public class Participants {

    private ContactController contactController;

    private List<Contact> contacts;
    private Map<String, Contact> contactsById;
    private Contact userContact;

    protected Participants(ContactController cController, List<Contact> contacts,
            Contact userContact) {
        this.contactController = cController;
        this.contacts = contacts;
        this.userContact = userContact;
        contactsById = new HashMap<String, Contact>();
        for (Contact contact : contacts) {
            contactsById.put(contact.getInternalId(), contact);
        }
        // The user is put in last, so if the user also appears in the list, the user contact
        // overwrites that entry.
        contactsById.put(userContact.getInternalId(), userContact);
    }

    public Contact getContactById(String id) throws DonkyException {
        for (Contact contact : contacts) {
            // Matches either the external or the internal id, and the first match in list order
            // wins.
            if (id.equals(contact.getExternalId()) || id.equals(contact.getInternalId())) {
                return contact;
            }
        }
        return contactController.getContact(id);
    }

    /**
     * Example: a sender missing from the map but returned by ContactController is fetched once and
     * then served from the map on later calls.
     */
    public Contact getContactForMessage(Message message) throws DonkyException {
        Contact contactFromMessage = contactsById.get(message.getSenderInternalUserId());
        if (contactFromMessage == null) {
            contactFromMessage = getContactById(message.getSenderInternalUserId());
            if (contactFromMessage != null) {
                // The contact is cached under its own internal id.
                contactsById.put(contactFromMessage.getInternalId(), contactFromMessage);
            }
        }
        return contactFromMessage;
    }

    /**
     * @return the contacts
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    public boolean isUser(Contact contact) {
        // Compares internal ids only, so two distinct Contact objects for the same user still
        // count as the user.
        return userContact.getInternalId().equals(contact.getInternalId());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\n");
        builder.append("ContactController:");
        builder.append(contactController == null ? "null" : contactController.toString());
        builder.append("\n");
        builder.append("contacts:");
        builder.append(contacts == null ? "null" : contacts.toString());
        builder.append("\n");
        builder.append("userContact:");
        builder.append(userContact == null ? "null" : userContact.toString());
        return builder.toString();
    }
}
