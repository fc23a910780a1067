/*
 * Manages the current identity's contacts using the local ContactDao, the remote ServiceController
 * and client settings from the configuration controller. Reads go straight to the database, and
 * deletes either mark a row as deleted or clear rows locally. Adding and finding contacts are
 * asynchronous: the service callback decides the outcome, which is delivered to the registered
 * listener sets rather than returned. getContact returns null when app contacts are disabled, the
 * delete, add and find methods throw DonkyException instead, and getContacts and
 * getContactsForDisplay do not check the setting. SQL failures are either wrapped in
 * DonkyException or reported to the global error listeners so the flow can continue.
 */
package com.client.sdk.android.core.contacts;

import android.text.TextUtils;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.contact.GetUsersRequest;
import com.client.sdk.android.internal.service.internal.contact.GetUsersResponse;
import com.client.sdk.android.internal.utils.Listeners;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ContactController} contains methods for retrieving and managing the contacts for the current logged in messaging identity
 *
 */
public class ContactController {
    private final Logger log = LoggerFactory.getLogger(ContactController.class);

    /**
     * Collaborators are injected through the constructor and are the only sources of stored
     * contacts, remote lookups and client settings used by this class.
     */
    protected ContactDao contactDao;
    protected ServiceController serviceController;
    protected ConfigurationControllerInternal configurationController;

    /**
     * The three listener sets are created once per controller and handed out live by the getters,
     * so registering on a returned set is what makes a listener receive the notify callbacks
     * below.
     */
    protected Listeners<ContactListener> contactListeners;
    protected Listeners<AddContactListener> addContactListeners;
    protected Listeners<FindContactsListener> findContactsListeners;


    /**
     * Create an instance of {@link ContactController}
     */
    public ContactController(ContactDao contactDao, ServiceController serviceController, ConfigurationControllerInternal configurationController)
    {
        this.contactDao = contactDao;
        this.serviceController = serviceController;
        this.configurationController = configurationController;

        contactListeners = new Listeners<ContactListener>();
        addContactListeners = new Listeners<AddContactListener>();
        findContactsListeners = new Listeners<FindContactsListener>();
    }

    /**
     * Get a contact using either the system-generated or developer-supplied identifier.
     * @param id Use either {@link com.client.sdk.android.core.contacts.Contact#getInternalId()} or {@link com.client.sdk.android.core.contacts.Contact#getExternalId()}
     * @return {@link Contact}, or null if not found or contacts are disabled.
     * @throws {@link com.client.sdk.android.core.common.DonkyException} if the contact could not be read from the database.
     */
    public Contact getContact(String id) throws DonkyException
    {
        try {
            // Stays null on every not-found path, and that null is what the caller receives.
            Contact contact = null;

            if ( log.isDebugEnabled() ) {
                log.debug("Getting contact for (internal) ID: " + id);
            }

            // When app contacts are disabled the database is never queried and null is returned.
            if ( areContactsEnabled() ) {
                // The id is tried first as an internal id. An external id such as "alice" misses
                // here and is retried below with queryForExternalId.
                com.client.sdk.android.internal.database.Contact dbContact = this.contactDao.queryForId(id);

                // Fall back to looking the ID up as an external ID
                if ( dbContact == null )
                {
                    if ( log.isDebugEnabled() ) {
                        log.debug("Getting contact for (external) ID: " + id);
                    }

                    dbContact = this.contactDao.queryForExternalId(id);

                    if ( dbContact == null )
                    {
                        if ( log.isDebugEnabled() ) {
                            log.debug("No contact with ID: " + id);
                        }

                        return contact;
                    }
                }
                else if ( dbContact.getExternalId() == null )
                    return contact;

                // Reached only when one of the lookups found a record. A record found by internal
                // id that has no external id has already returned null above.
                contact = dbContact.toAPI();
            } // end if

            return contact;
        }
        catch (SQLException ex) {
            // The SQLException is logged here, and the caller receives a DonkyException whose
            // message names the id.
            log.error("Error retrieving a contact for ID: " + id, ex);
            throw new DonkyException("Error retrieving a contact for ID: " + id);
        }
    } // end getContact

    /**
     * Delete a contact
     * @param contact
     * @throws DonkyException
     */
    public void deleteContact(Contact contact) throws DonkyException
    {
        try {

            if ( log.isDebugEnabled() ) {
                log.debug("Deleting contact for internal ID: " + contact.getInternalId());
            }

            // Guards run in order: app contacts enabled, then delete enabled. Each throws
            // DonkyException, which is not an SQLException and so passes through the catch
            // unchanged.
            if ( !areContactsEnabled() ) {
                if ( log.isWarnEnabled() )
                    log.warn("Attempting to delete a contact when AppContactsEnabled is false");

                throw new DonkyException("Attempting to delete a contact when AppContactsEnabled is false");
            }

            if (!configurationController.getClientSettings().isDeleteContactEnabled()) {
                if ( log.isWarnEnabled() )
                    log.warn("Attempting to delete a contact when DeleteContactEnabled is false");
                throw new DonkyException("Attempting to delete a contact when DeleteContactEnabled is false");
            }

            // The lookup uses the internal id only, so the Contact passed in must carry the
            // internal id it was read with.
            com.client.sdk.android.internal.database.Contact dbContact = this.contactDao.queryForId(contact.getInternalId());
            if ( dbContact != null ) {

                // Standard contacts cannot be removed, and the exception leaves the row untouched.
                if ( dbContact.isStandard() ) {
                    if ( log.isDebugEnabled() )
                        log.debug("Attempting to delete a standard contact");

                    throw new DonkyException("Attempting to delete a standard contact");
                } // end if

                // Deletion is soft: the row stays with its deleted flag set. addContact later uses
                // that flag to restore the contact, and findContacts uses it to keep the user in
                // found results.
                dbContact.setDeleted(true);
                this.contactDao.update(dbContact);
            }
            else {
                // An unknown internal id is not an error; the call just returns.
                if ( log.isDebugEnabled() )
                    log.debug("No contact for internal ID: " + contact.getInternalId());
            }
        }
        catch (SQLException ex) {
            log.error("Error deleting a contact", ex);
            throw new DonkyException(ex);
        }
    } // end deleteContact

    /**
     * Delete all contacts
     * @throws DonkyException
     */
    public void deleteAllContacts() throws DonkyException
    {
        try {

            if ( log.isDebugEnabled() ) {
                log.debug("Deleting all contacts");
            }

            // Same two guards, in the same order, as deleteContact.
            if ( !areContactsEnabled() ) {
                if ( log.isWarnEnabled() )
                    log.warn("Attempting to delete all contacts when AppContactsEnabled is false");

                throw new DonkyException("Attempting to delete all contacts when AppContactsEnabled is false");
            } // end if

            if ( !this.configurationController.getClientSettings().isDeleteContactEnabled() )
            {
                if ( log.isWarnEnabled() )
                    log.warn("Attempting to delete all contacts when DeleteContactEnabled is false");
                throw new DonkyException("Attempting to delete all contacts when DeleteContactEnabled is false");
            } // end if

            // Removal is left entirely to the DAO. Unlike deleteContact, this method makes no
            // standard-contact check of its own.
            this.contactDao.deleteAllUserContacts();
        }
        catch (SQLException ex) {
            log.error("Error deleting all contacts", ex);
            throw new DonkyException(ex);
        }
    } // end deleteAllContacts

    /**
     * Passes the filter and exclusion arguments unchanged to the DAO and returns its cursor-backed
     * iterator, which loads each Contact as its row is read. This method does not check whether
     * app contacts are enabled.
     */
    public ContactCursorIterator getContactsForDisplay(String filter, boolean isFilterSingleWildcard, List<String> excludeContacts, ArrayList<String> filteredContacts, boolean excludeStandardContacts, boolean excludeAppIdentities) throws DonkyException
    {
        try
        {
            if ( log.isDebugEnabled() ) {
                log.debug("Retrieving all contacts for display");
            }

            return this.contactDao.getContactsForDisplay(filter, isFilterSingleWildcard, excludeContacts, filteredContacts, excludeStandardContacts, excludeAppIdentities);
        }
        catch (SQLException exc)
        {
            log.error("Error retrieving all contacts for display", exc);
            throw new DonkyException(exc);
        }
    } // end getContactsForDisplay

    /**
     * Get a list of all users from a list of internal or external Ids.
     * @param ids
     * @return A list of {@link com.client.sdk.android.core.contacts.Contact}
     * @throws DonkyException
     */
    public List<Contact> getContacts(List<String> ids) throws DonkyException
    {
        try {
            // The joined id list is built only when debug logging is on, so the loop costs nothing
            // otherwise.
            if ( log.isDebugEnabled() ) {
                StringBuilder buf = new StringBuilder();
                for ( String id : ids ) {
                    if ( buf.length() > 0 )
                        buf.append(", ");
                    buf.append(id);
                }
                log.debug("Getting contacts for IDs: " + buf);
            }

            // Each id may be internal or external. The result holds one API Contact per row the
            // DAO returns, in the DAO's order, and ids with no row are simply absent.
            List<com.client.sdk.android.internal.database.Contact> dbContacts = this.contactDao.queryForInternalOrExternalIds(ids);

            List<Contact> contacts = new ArrayList<Contact>(dbContacts.size());

            for ( com.client.sdk.android.internal.database.Contact contact : dbContacts ) {
                contacts.add(contact.toAPI());
            } // end for
            return contacts;
        }
        catch (SQLException exc) {
            log.error("Error retrieving contacts", exc);
            throw new DonkyException("Error retrieving contacts", exc);
        }
    } // end getContacts

    /**
     * Adds a contact by its external user ID, restoring it if it was deleted locally
     * or otherwise requesting it from the service. The outcome is reported to the add contact listeners.
     * @param externalUserId
     * @throws DonkyException
     * @throws AddContactException if the ID is the current user's or the contact already exists
     */
    public void addContact(final String externalUserId) throws DonkyException, AddContactException
    {
        // SDK state is checked before anything else, ahead of the contacts-enabled and argument
        // checks.
        DonkyController.checkSDKState();

        if ( log.isDebugEnabled() ) {
            log.debug("Adding a new contact with ID: " + externalUserId);
        } // end if

        if ( !areContactsEnabled() ) {
            if ( log.isWarnEnabled() )
                log.warn("Attempting to add a contact when AppContactsEnabled is false");

            throw new DonkyException("Attempting to add a contact when AppContactsEnabled is false");
        } // end if

        // A null or empty id raises a plain DonkyException. Passing your own external id raises
        // AddContactException with attemptedToAddSelf set to true, so callers can tell the two
        // cases apart.
        if ( TextUtils.isEmpty(externalUserId) )
        {
            throw new DonkyException("Empty externalUserId");
        } // end if
        else if ( configurationController.getExternalUserId().equals(externalUserId) )
        {
            throw new AddContactException("externalUserId cannot be the same as your user.", true);
        }

        try
        {
            com.client.sdk.android.internal.database.Contact dbContact = this.contactDao.queryForExternalId(externalUserId);
            // A local row with an external id skips the service call: a live row is rejected as a
            // duplicate (attemptedToAddSelf false), and a deleted row is restored. A row without
            // an external id falls through to the service request.
            if ( (dbContact != null) && (dbContact.getExternalId() != null) )
            {
                if ( !dbContact.isDeleted() )
                {
                    throw new AddContactException("Contact already exists.", false);
                } // end if

                // Undelete the user.
                dbContact.setDeleted(false);
                // The created time is reset to now, so a restored contact counts as newly added.
                dbContact.setContactCreatedTime(System.currentTimeMillis());

                this.contactDao.update(dbContact);

                Contact contact = dbContact.toAPI();

                // Restoration reports success at once to the add contact listeners and the contact
                // update path, then returns without calling the service.
                notifyContactAdded(contact);

                return;
            } // end if

        }
        catch (SQLException exc) {
            // A failed local lookup is not fatal. It is reported to the global error listeners,
            // and the service request below still runs.
            log.warn("Error checking for existing user Id: " + externalUserId, exc);
            DonkyController.getInstance().notifyErrorListeners(new OnError(exc));
            // Continue and request the contact from the service.
        }

        // The outcome arrives asynchronously. On success the contact is read back from the local
        // database by external id. A validation failure from the service means the user does not
        // exist, and any other error is passed on as an add error.
        this.serviceController.getContact(externalUserId, new ServiceController.DonkyServiceListener() {
            @Override
            public void success() {
                try {
                    com.client.sdk.android.internal.database.Contact dbContact = contactDao.queryForExternalId(externalUserId);
                    // Success with no local row is reported as an add error, not as not found.
                    if ( dbContact != null ) {
                        Contact contact = dbContact.toAPI();
                        notifyContactAdded(contact);
                    } // end if
                    else {
                        notifyContactAddError(externalUserId, new DonkyException("Contact not found in local database"));
                    }
                } catch (SQLException sqlex) {
                    log.error("Error retrieving new contact just added, externalUserId:" + externalUserId, sqlex);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(sqlex));

                    // The SQL failure goes both to the global error listeners and, wrapped, to the
                    // add contact listeners.
                    notifyContactAddError(externalUserId, new DonkyException(sqlex));
                }
            } // end success

            @Override
            public void serviceError(List<ValidationFailure> validationFailures) {
                notifyContactNotFound(externalUserId);
            }

            @Override
            public void error(DonkyException exception) {
                notifyContactAddError(externalUserId, exception);
            }
        });
    } // end addContact

    /**
     * Finds new contacts on the network
     * @param phoneNumbers
     * @param emails
     */
    public void findContacts(List<String> phoneNumbers, List<String> emails) throws DonkyException
    {
        DonkyController.checkSDKState();
        log.debug("Finding new contacts");

        if ( !areContactsEnabled() )
        {
            if ( log.isWarnEnabled() )
                log.warn("Attempting to find contacts when AppContactsEnabled is false");

            throw new DonkyException("Attempting to find contacts when AppContactsEnabled is false");
        }

        // The limit is shared between phone numbers and emails. With a limit of 10 and 4 phone
        // numbers, all 4 are added and up to 6 emails follow. With 12 phone numbers none are added
        // and the remaining allowance is -2, so no emails are added either.
        int maxContactsToFind = DonkyController.getInstance().getConfigurationController().getContactsToFindLimit();
        log.info("ContactDiscoveryMaxItems: " + maxContactsToFind);

        GetUsersRequest request = new GetUsersRequest(this.configurationController, true);
        if ( (phoneNumbers != null) && (phoneNumbers.size() <= maxContactsToFind) ) {
            request.addPhoneNumbers(phoneNumbers);
        }

        int emailsToAddLimit = maxContactsToFind - (phoneNumbers != null ? phoneNumbers.size() : 0);
        if ( (emails != null) && !emails.isEmpty() && (emailsToAddLimit > 0) )
        {
            // Emails beyond the allowance are dropped in list order, so the first ones are kept.
            for ( int i = 0; i < emailsToAddLimit && i < emails.size(); i++ ) {
                request.addEmail(emails.get(i));
            } // end for
        } // end if

        this.serviceController.getUsers(request, new ServiceController.GetUsersListener() {
            @Override
            public void success(GetUsersResponse result) {
                // Find users in the response that are not already contacts.
                List<Contact> contacts = result.getUsers();
                // A null or empty user list goes straight to noContactsFound.
                if ( (contacts != null) && (contacts.size() != 0) ) {
                    // for each contact in the existing list, remove from found contacts.
                    try
                    {
                        // Get a list of external user IDs as these will match the found user list.
                        List<String> ids = new ArrayList<String>(contacts.size());

                        // Found users are matched to stored contacts by external id.
                        for ( Contact contact : contacts ) {
                            ids.add(contact.getExternalId());
                        } // end for

                        // The ids list is reused: it is cleared and refilled with the external ids
                        // of stored contacts that are not deleted, which are the users to drop.
                        List<com.client.sdk.android.internal.database.Contact> dbContacts = contactDao.queryForExternalIds(ids);
                        ids.clear();
                        for ( com.client.sdk.android.internal.database.Contact contact : dbContacts )
                        {
                            // Do not remove from found list if the contact is stored as deleted.
                            if ( !contact.isDeleted() ) {
                                ids.add(contact.getExternalId());
                            } // end if
                        }


                        List<Contact> existingContacts = new ArrayList<Contact>(ids.size());

                        // For each such id, the first found user with the same external id is
                        // picked. removeAll then drops those users, so users whose local contact
                        // is marked deleted still appear as found.
                        for ( String id : ids ) {
                            Contact existing = null;
                            for ( Contact contact : contacts )
                            {
                                if ( id.equals(contact.getExternalId()) )
                                {
                                    existing = contact;
                                    break;
                                } // end if
                            } // end for
                            existingContacts.add(existing);
                        } // end for

                        // Remove existing contacts from found list.
                        contacts.removeAll(existingContacts);
                    }
                    catch (SQLException exc) {
                        // If the stored contacts cannot be read, the found list is reported
                        // unfiltered.
                        log.error("Error getting existing contacts to remove from found contacts.", exc);
                        DonkyController.getInstance().notifyErrorListeners(new OnError(exc));
                        // Continue with the unfiltered list of found contacts.
                    }

                    // Filtering can empty the list, for example when every found user is already a
                    // live contact, and that is reported as no contacts found.
                    if ( contacts.size() == 0 ) {
                        notifyFindContactsNotFound();
                    } // end if
                    else {
                        notifyFindContactsFound(contacts);
                    }
                }
                else {
                    notifyFindContactsNotFound();
                }
            } // end success

            @Override
            public void serviceError(List<ValidationFailure> results) {
                // Validation failures count as no results, not as errors.
                notifyFindContactsNotFound();
            }

            @Override
            public void error(DonkyException exception) {
                notifyFindContactsError(exception);
            }

            @Override
            public void failed(GetUsersResponse result) {
                // A failed response is reported as a network error with a fixed message.
                notifyFindContactsError(new DonkyException("Network error when searching for users."));
            }
        });
    } // end findContacts

    /**
     * Stores each found contact locally, creating or updating its row by external id. Null
     * contacts and contacts with an empty external id are skipped. An SQL failure on one contact
     * is reported to the error listeners without stopping the rest of the list.
     */
    public void addFoundContacts(List<Contact> contacts) throws DonkyException
    {
        DonkyController.checkSDKState();

        if ( log.isDebugEnabled() ) {
            log.debug("Finding new contacts");
        }

        if ( !areContactsEnabled() ) {
            if ( log.isWarnEnabled() )
                log.warn("Attempting to add found contacts when AppContactsEnabled is false");

            throw new DonkyException("Attempting to add found contacts when AppContactsEnabled is false");
        }

        if (contacts != null) {
            for ( Contact contact : contacts )
            {
                if ((contact != null) && !TextUtils.isEmpty(contact.getExternalId()))
                {
                    try
                    {
                        com.client.sdk.android.internal.database.Contact existing = this.contactDao.queryForExternalId(contact.getExternalId());
                        // A new row takes its key from the found contact's internal id. The found
                        // contact is stamped with the current time before updateFromAPI is applied
                        // to the row.
                        if ( existing == null )
                        {
                            existing = new com.client.sdk.android.internal.database.Contact(contact.getInternalId());
                            contact.setContactCreatedTime(System.currentTimeMillis());
                        } // end if

                        existing.updateFromAPI(contact);

                        // An account type of "Unknown" is stored as "ApplicationUser".
                        if (existing.getAccountType().equals("Unknown"))
                            existing.setAccountType("ApplicationUser");

                        // A previously deleted row is revived with a fresh created time, matching
                        // how addContact restores deleted contacts.
                        if (existing.isDeleted()) {
                            existing.setDeleted(false);
                            existing.setContactCreatedTime(System.currentTimeMillis());
                        }

                        this.contactDao.createOrUpdate(existing);
                    }
                    catch (SQLException exc) {
                        log.error("Error creating/updating contact from found contacts.", exc);
                        DonkyController.getInstance().notifyErrorListeners(new OnError(exc));
                    }
                }
            } // end for
        }
    } // end addFoundContacts

    /**
     * Get the list of {@link com.client.sdk.android.core.contacts.ContactListener}
     *
     * @return List of listeners for contacts events
     */
    public Listeners<ContactListener> getContactListeners() {
        return this.contactListeners;
    }

    /**
     * Get the list of {@link com.client.sdk.android.core.contacts.AddContactListener}
     *
     * @return List of listeners for add contact events
     */
    public Listeners<AddContactListener> getAddContactListeners() {
        return this.addContactListeners;
    }

    /**
     * Get the list of {@link com.client.sdk.android.core.contacts.FindContactsListener}
     *
     * @return List of listeners for find contacts events
     */
    public Listeners<FindContactsListener> getFindContactsListeners() {
        return this.findContactsListeners;
    }

    /**
     * Tells each add contact listener about the new contact, then forwards it as a one-item added
     * list, with null updated and deleted lists, through the contact controller held by
     * DonkyController. The outer catch keeps any failure in that forwarding from escaping to
     * addContact or to the service callback.
     */
    private void notifyContactAdded(Contact contact) {
        try
        {
            for ( AddContactListener addContactListener : this.addContactListeners ) {
                // Null entries in the listener set are skipped. Each listener call is guarded on
                // its own, so one throwing listener neither stops the others nor reaches the
                // caller; the failure is logged and passed to the global error listeners.
                if ( addContactListener == null )
                {
                    continue;
                } // end if

                try
                {
                    addContactListener.contactAdded(contact);
                }
                catch (Throwable throwable) {
                    log.warn("Error notifying listener of add contact success", throwable);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
                }
            } // end for

            List<Contact> added = new ArrayList<Contact>(1);
            added.add(contact);
            DonkyController.getInstance().getContactController().notifyAPIContactsUpdated(added, null, null);
        }
        catch (Throwable throwable)
        {
            DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
        }
    } // end notifyContactAdded

    /**
     * Uses the same per-listener guarding as notifyContactAdded, without the follow-up contact
     * update.
     */
    private void notifyContactNotFound(String externalUserId) {
        for ( AddContactListener addContactListener : this.addContactListeners ) {
            if ( addContactListener == null ) {
                continue;
            } // end if

            try {
                addContactListener.contactNotFound(externalUserId);
            }
            catch (Throwable throwable) {
                log.warn("Error notifying listener of add contact not found", throwable);
                DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
            }
        } // end for
    } // end notifyContactNotFound

    private void notifyContactAddError(String externalUserId, DonkyException exception) {
        for ( AddContactListener addContactListener : this.addContactListeners ) {
            if ( addContactListener == null ) {
                continue;
            } // end if

            try {
                addContactListener.contactAddError(externalUserId, exception);
            }
            catch (Throwable throwable) {
                log.warn("Error notifying listener of add contact error", throwable);
                DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
            }
        } // end for
    } // end notifyContactAddError

    private void notifyFindContactsFound(List<Contact> contacts) {
        // Every find listener receives the same list instance.
        for ( FindContactsListener findContactsListener : this.findContactsListeners ) {
            if ( findContactsListener == null ) {
                continue;
            } // end if

            try {
                findContactsListener.contactsFound(contacts);
            }
            catch (Throwable throwable) {
                log.warn("Error notifying listener of find contacts success", throwable);
                DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
            }
        } // end for
    } // end notifyFindContactsFound

    /**
     * Reached for an empty or null response, for a list emptied by filtering, and for service
     * validation failures.
     */
    private void notifyFindContactsNotFound() {
        for ( FindContactsListener findContactsListener : this.findContactsListeners )
        {
            if ( findContactsListener == null ) {
                continue;
            } // end if

            try {
                findContactsListener.noContactsFound();
            }
            catch (Throwable throwable) {
                log.warn("Error notifying listener of find contacts not found", throwable);
                DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
            }
        } // end for
    } // end notifyFindContactsNotFound

    /**
     * Receives both service errors and failed responses from findContacts.
     */
    private void notifyFindContactsError(DonkyException exception) {
        for ( FindContactsListener findContactsListener : this.findContactsListeners )
        {
            if ( findContactsListener == null ) {
                continue;
            } // end if

            try {
                findContactsListener.findContactsError(exception);
            }
            catch (Throwable throwable) {
                log.warn("Error notifying listener of find contacts error", throwable);
                DonkyController.getInstance().notifyErrorListeners(new OnError(throwable));
            }
        } // end for
    } // end notifyFindContactsError

    /**
     * Read from client settings on every call, so a change to the setting applies to the next
     * operation without recreating the controller.
     */
    private boolean areContactsEnabled()
    {
        return this.configurationController.getClientSettings().isAppContactsEnabled();
    } // end areContactsEnabled
}
