package com.client.sdk.android.internal;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.contacts.ContactListener;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.contact.GetContactResponse;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The internal representation of the Donky contact controller.
 */
public class ContactControllerInternal extends ContactController {

    private final Logger log = LoggerFactory.getLogger(ContactControllerInternal.class);

    /**
     * Constructor.
     *
     * @param contactDao A contact database accessor object. The contact database in Donky is
     *                   the one in which contacts are stored.
     * @param serviceController The service controller.
     * @param configurationController The configuration controller.
     */
    public ContactControllerInternal(ContactDao contactDao, ServiceController serviceController, ConfigurationControllerInternal configurationController) {
        super(contactDao, serviceController, configurationController);
    }

    /**
     * Receives a notification contact and adds or updates it in the database.
     *
     * @param notification A notification contact to add to the contact database.
     * @param added Contacts added successfully.
     * @param updated Contacts updated successfully.
     * @throws DonkyException If something goes wrong, such as notification contact data being
     *         erroneous and the insertion to the database failing accordingly.
     */
    public void upsertFromNotificationExchange(NotificationResponse.ServerNotification notification, List<Contact> added, List<Contact> updated) throws DonkyException {

        if (log.isDebugEnabled()){
            log.debug("Upserting contact from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            // Gson returns null for empty or null data, which is treated as a parse failure rather
            // than an empty contact.
            ContactUpdate newContact = gson.fromJson(notification.getData(), ContactUpdate.class);
            if (newContact == null) {
                throw new DonkyException("Error parsing contact data from server notification");
            }

            if (log.isDebugEnabled()){
                log.debug("Got contact from server notification with ID: " + newContact.internalUserId);
            }

            boolean isAdded = false;
            boolean isUpdated = false;
            // A mismatched pair of internal and external ids deletes the stale row here and
            // returns null, so the contact is then created afresh and reported as added.
            Contact c = getContactOrCleanDb(newContact.internalUserId, newContact.externalUserId);
            if (c == null) {
                if (log.isDebugEnabled()){
                    log.debug("Creating new contact");
                }
                // Add new contact
                c = new Contact(newContact.internalUserId);
                c.setContactCreatedTime(System.currentTimeMillis());
                isAdded = true;
            } else {
                if (log.isDebugEnabled()){
                    log.debug("Updating existing contact");
                }
                isUpdated = true;
            }

            // Every field is copied from the notification, so absent fields overwrite stored
            // values with null.
            newContact.toContact(c);
            contactDao.createOrUpdate(c);

            if (isAdded) {
                added.add(c);
            } else if (isUpdated) {
                updated.add(c);
            }

        } catch (JsonSyntaxException e) {
            throw new DonkyException("Error parsing contact data from server notification" , e);
        } catch (SQLException e) {
            throw new DonkyException("Error saving contact data from server notification" , e);
        } catch (Throwable e) {
            // Any other failure, including the DonkyException thrown above, is rewrapped so
            // callers see only DonkyException.
            throw new DonkyException("Unknown error saving contact data from server notification" , e);
        }
    }

    /**
     * Receives a notification contact deletion and marks the contact as deleted in the database.
     *
     * @param notification A notification contact to delete from the database.
     * @param deleted Contacts marked as deleted.
     * @throws DonkyException If something goes wrong, such as the notification contact data
     *         being erroneous or the database update failing.
     */
    public void deleteFromNotificationExchange(NotificationResponse.ServerNotification notification, List<Contact> deleted) throws DonkyException {

        if (log.isDebugEnabled()){
            log.debug("Deleting contact from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            ContactDelete newContact = gson.fromJson(notification.getData(), ContactDelete.class);
            if (newContact == null) {
                throw new DonkyException("Error parsing contact data from server notification");
            }

            if (log.isDebugEnabled()){
                log.debug("Got contact from server notification with ID: " + newContact.internalUserId);
            }

            // The contact is marked deleted, not removed, so later lookups by id still find it.
            Contact c = contactDao.queryForId(newContact.internalUserId);
            if (c == null) {
                if (log.isDebugEnabled()){
                    log.debug("No contact to delete");
                }
            } else {
                if (log.isDebugEnabled()){
                    log.debug("Deleting existing contact");
                }
                c.setDeleted(true);
                contactDao.update(c);
                deleted.add(c);
            }

        } catch (JsonSyntaxException e) {
            throw new DonkyException("Error parsing contact data from server notification" , e);
        } catch (SQLException e) {
            throw new DonkyException("Error deleting contact data from server notification" , e);
        } catch (Throwable e) {
            throw new DonkyException("Unknown error deleting contact data from server notification" , e);
        }
    }

    /**
     * The notification argument is unused; only the supplied contacts are marked deleted, and a
     * failed update is logged and skipped so the rest are still processed.
     */
    public void deleteFromInvalidRecipientNotificationExchange(NotificationResponse.ServerNotification serverNotification, List<Contact> deletedContacts) {
        for(Contact contact : deletedContacts) {
            contact.setDeleted(true);
            try {
                contactDao.update(contact);
            } catch (SQLException e) {
                log.error("Error marking contact as deleted due to invalid recipient", e);
            }
        }
    }

    /**
     * Notifies a contact listener that a number of new, updated, or deleted contacts have been processed.
     *
     * @param added Added contacts to announce.
     * @param updated Updated contacts to announce.
     * @param deleted Deleted contacts to announce.
     */
    public void notifyContactsUpdated(List<Contact> added, List<Contact> updated, List<Contact> deleted) {
        List<com.client.sdk.android.core.contacts.Contact> a = toAPI(added);
        List<com.client.sdk.android.core.contacts.Contact> u = toAPI(updated);
        List<com.client.sdk.android.core.contacts.Contact> d = toAPI(deleted);
        notifyAPIContactsUpdated(a, u, d);
    }

    /**
     * Notifies a contact listener that a number of new, updated, or deleted contacts have been processed.
     *
     * @param added Added contacts to announce.
     * @param updated Updated contacts to announce.
     * @param deleted Deleted contacts to announce.
     */
    public void notifyAPIContactsUpdated(List<com.client.sdk.android.core.contacts.Contact> added, List<com.client.sdk.android.core.contacts.Contact> updated, List<com.client.sdk.android.core.contacts.Contact> deleted) {
        // Each listener is isolated, so one throwing does not stop the others from being notified.
        for (ContactListener l : contactListeners) {
            if (l != null) {
                try {
                    l.contactsUpdated(added, updated, deleted);
                } catch (Throwable t) {
                    log.warn("Error notifying listener of updated contacts", t);
                }
            }
        }
    }

    /**
     * Stores a contact retrieved from the server by an external ID.
     *
     * @param externalUserId The external user ID of the requested contact.
     * @param result A {@link GetContactResponse} object representing a result of the requested contact retrieval.
     * @return Whether a valid contact was retrieved and stored.
     * @throws DonkyException If something goes wrong, such as the contact not saving in the contact database and
     *         the database exception propagating here.
     */
    public boolean updateFromGetContactResult(String externalUserId, GetContactResponse result) throws DonkyException {
        try {
            // A null, failed or invalid-user result stores nothing and returns false.
            if (result != null && result.isSuccess() && result.isValidUser()) {

                if (log.isDebugEnabled()){
                    log.debug("Adding contact from get contact result for externalUserId: " + externalUserId);
                }

                Contact c = getContactOrCleanDb(result.getInternalUserId(), externalUserId);
                if (c == null) {
                    c = new Contact(result.getInternalUserId());
                    c.setContactCreatedTime(System.currentTimeMillis());
                } else {
                    if (log.isDebugEnabled()){
                        log.debug("Updating an existing contact");
                    }
                }

                // Only these fields are updated; phone and email stored earlier are kept.
                c.setExternalId(externalUserId);
                c.setDisplayName(result.getDisplayName());
                c.setAvatarId(result.getAvatarAssetId());
                contactDao.createOrUpdate(c);

                return true;
            }
        } catch (Throwable e) {
            throw new DonkyException("Error updating contact data from get contact result", e);
        }
        return false;
    }

    private Contact getContactOrCleanDb(String internalUserId, String externalUserId) throws SQLException {
        // A missing id on either side skips matching and cleanup entirely, so callers always
        // create a new contact object.
        if (internalUserId == null || externalUserId == null) {
            return null;
        }

        Contact c;

        Contact contactFromIntId = contactDao.queryForId(internalUserId);
        Contact contactFromExtId = contactDao.queryForExternalId(externalUserId);
        boolean idsSame = false;

        if (contactFromIntId != null) {
            // An existing row is reused only when its stored external id equals the requested one;
            // a null stored external id counts as a mismatch.
            idsSame = contactFromIntId.getExternalId() != null && contactFromIntId.getExternalId().equals(externalUserId); //ensure this contact maps correctly
        }

        if (idsSame) {
            c = contactFromIntId;
        } else {
            // Only one stale row is deleted per call: the internal-id match takes precedence, and
            // a separate external-id match is left in place in that case.
            if (contactFromIntId != null) {
                if (log.isDebugEnabled()){
                    log.debug("Contact ids mismatch. Deleting internal id " + internalUserId);
                }
                contactDao.delete(contactFromIntId);
            } else if (contactFromExtId != null && !idsSame) {
                // Only delete if not the same
                if (log.isDebugEnabled()){
                    log.debug("Contact ids mismatch. Deleting external id " + externalUserId);
                }
                contactDao.delete(contactFromExtId);
            }
            c = null;
        }

        return c;
    }

    public Contact getOrCreateContact(String internalUserId, String externalUserId, String displayName) throws DonkyException {
        try {
            Contact c = getContactOrCleanDb(internalUserId, externalUserId);
            if (c == null) {
                c = new Contact(internalUserId);
                c.setExternalId(externalUserId);
                c.setContactCreatedTime(System.currentTimeMillis());
            }
            // Standard contacts keep their stored display name; only others take the supplied one.
            if (!c.isStandard()) {
                c.setDisplayName(displayName);
            }
            contactDao.createOrUpdate(c);
            return c;
        } catch (Throwable t) {
            throw new DonkyException("Error getting or updating contact data", t);
        }
    }

    private List<com.client.sdk.android.core.contacts.Contact> toAPI(List<Contact> contacts) {
        // A null list maps to an empty list, so listeners never receive null.
        int num = contacts == null ? 0 : contacts.size();
        List<com.client.sdk.android.core.contacts.Contact> apiContacts = new ArrayList<com.client.sdk.android.core.contacts.Contact>(num);
        if (contacts != null) {
            for (Contact c : contacts) {
                apiContacts.add(c.toAPI());
            }
        }
        return apiContacts;
    }

    /**
     * Field names map to the server's capitalised JSON keys through the annotations.
     */
    private class ContactUpdate {

        @SerializedName("InternalUserId")
        private String internalUserId;

        @SerializedName("ExternalUserId")
        private String externalUserId;

        @SerializedName("DisplayName")
        private String displayName;

        @SerializedName("AvatarAssetId")
        private String avatarAssetId;

        @SerializedName("PhoneNumber")
        private String phoneNumber;

        @SerializedName("EmailAddress")
        private String emailAddress;

        private void toContact(Contact m) {
            m.setExternalId(externalUserId);
            m.setDisplayName(displayName);
            m.setAvatarId(avatarAssetId);
            m.setMobilePhone(phoneNumber);
            m.setEmail(emailAddress);
        }
    }

    private class ContactDelete {

        @SerializedName("InternalUserId")
        private String internalUserId;
    }
}
