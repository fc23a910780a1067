/*
 * Entry point for working with stored rich messages: reading, deleting and counting them, marking
 * them read, recording shares, and starting replies or forwards. Each per-message operation first
 * loads the persisted row by the caller's message id through the rich message DAO, so the API
 * object supplies the key and, for replies, the contact details, while the row decides whether the
 * operation proceeds. Read and share actions write client notification rows, and mark-read also
 * starts a notification exchange with the service. Reply and forward operations check SDK state
 * and the hold-messages setting before any database access. Database failures surface as
 * DonkyException, except in getRichMessage, which logs and returns null.
 */
package com.client.sdk.android.core.richmessage;

import android.text.TextUtils;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyMessageExpiredException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.internal.ContactControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.ClientNotificationDao;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.RichMessageDao;
import com.client.sdk.android.internal.message.ConversationCreator;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.messaging.ForwardRichMessageRequest;
import com.client.sdk.android.internal.utils.Listeners;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichMessageController {

    /**
     * Event name published through the configuration controller when a deleted rich message had a
     * web archive URL; the URL is carried under the key below.
     */
    public static final String DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED = "DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED";
    public static final String DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED_KEY_WEB_ARCHIVE = "DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED_KEY_WEB_ARCHIVE";

    private final Logger log = LoggerFactory.getLogger(RichMessageController.class);

    private MessageControllerInternal messageController;
    protected ConfigurationControllerInternal configurationController;
    private ServiceController serviceController;

    private ContactControllerInternal contactController;
    private AssetController assetController;

    /**
     * Both DAOs come from the database controller once at construction and are shared by every
     * method here.
     */
    protected RichMessageDao richMessageDao;
    protected ClientNotificationDao clientNotificationDao;

    /**
     * Single listener collection created at construction; callers register through
     * getRichMessageListeners, and no method in this class notifies it.
     */
    protected Listeners<RichMessageListener> richMessageListeners;

    /**
     * Protected, so instances come from this package or a subclass; it keeps the collaborators and
     * pulls the two DAOs out of the database controller.
     */
    protected RichMessageController(MessageControllerInternal messageController,
                                 DatabaseController databaseController,
                                 ConfigurationControllerInternal configurationController,
                                 ServiceController serviceController,
                                 ContactControllerInternal contactController,
                                 AssetController assetController) {
        this.messageController = messageController;
        this.configurationController = configurationController;
        this.serviceController = serviceController;
        this.contactController = contactController;

        this.assetController = assetController;

        richMessageDao = databaseController.getRichMessageDao();
        clientNotificationDao = databaseController.getClientNotificationDao();

        this.richMessageListeners = new Listeners<RichMessageListener>();
    }

    /**
     * Retrieves a rich message for a specified message ID.
     *
     * @param messageId the message ID
     * @return the API object if successful, a null object if no match
     */
    public RichMessage getRichMessage(String messageId) {
        // Stays null when no row matches or the query fails, which is what callers get back in
        // both cases.
        RichMessage richMessageObject = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("Getting rich message for ID: " + messageId);
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(messageId);

            if (richMessage == null)
            {
                if (log.isDebugEnabled()) {
                    log.debug("No rich message with ID: " + messageId);
                }
            }
            else {
                // Converts the database entity into the API type; nothing here writes changes made
                // to the returned object back to the database.
                richMessageObject = richMessage.toAPI();
            }
        } catch (SQLException ex) {
            log.error("Error retrieving a rich message for ID: " + messageId, ex);
        }

        return richMessageObject;
    }

    /**
     * Deletes the provided API object.
     *
     * @param apiRichMessage the API rich message to delete
     */
    public void deleteRichMessage(RichMessage apiRichMessage) throws DonkyException {
        // A null argument is rejected with a DonkyException rather than failing later on
        // getMessageId.
        if (apiRichMessage == null) {
            log.warn("Cannot delete a null rich message.");
            throw new DonkyException("Cannot delete a null rich message.");
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("Deleting rich message for ID: " + apiRichMessage.getMessageId());
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(apiRichMessage.getMessageId());

            // A missing row is not an error: the method only logs and returns, so deleting the
            // same message twice just logs on the second call.
            if (richMessage != null) {
                // The avatar id is taken from the caller's object, not the stored row, and the
                // cached asset is removed before the row itself is deleted.
                if (apiRichMessage.getAvatarAssetId() != null){
                    assetController.deleteAssetFromCache(apiRichMessage.getAvatarAssetId());
                }
                richMessageDao.delete(richMessage);

                // If this rich message has a web archive URL, notify subscribers that it was deleted
                String webArchiveUrl = richMessage.getWebArchiveUrl();
                // The URL is read from the entity already loaded in memory, so it is still
                // available after the row was deleted above.
                if (webArchiveUrl != null) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED_KEY_WEB_ARCHIVE, webArchiveUrl);
                    configurationController.notifySubscribersAboutDonkyEvent(DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED, data);
                }
            }
            else {
                if (log.isDebugEnabled()) {
                    log.debug("No rich message for ID: " + apiRichMessage.getMessageId());
                }
            }
        } catch (SQLException ex) {
            log.error("Error deleting a rich message", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Changes the state of the RichMessage to read and adds a message_read client notification.
     *
     * @param apiRichMessage the rich message to mark as read
     */
    public void markAsRead(RichMessage apiRichMessage) throws DonkyException {
        // The argument must be non-null; its id selects the row, and its read flag is updated
        // alongside the stored one.
        try {

            if (log.isDebugEnabled()) {
                log.debug("Marking rich message as read with ID: " + apiRichMessage.getMessageId());
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(apiRichMessage.getMessageId());

            if (richMessage != null) {
                // Already-read rows only sync the caller's object and return, so repeated calls
                // create no further client notifications or exchanges.
                if (richMessage.isRead()) {
                    apiRichMessage.setRead(true);
                    return;
                }
                // Order: persist the read flag, update the caller's object, inform the client
                // notification controller, store a message-read notification, then start a
                // notification exchange with the service.
                richMessage.setRead(true);
                richMessageDao.update(richMessage);

                apiRichMessage.setRead(true);

                configurationController.getClientNotificationController().richMessagesRead();
                ClientNotification clientNotification = ClientNotification.forMessageRead(richMessage);
                clientNotificationDao.create(clientNotification);

                // Runs only after the new notification row is stored, so that row is already in
                // the table when the exchange begins.
                serviceController.notificationExchange(false, null);

            }
            else {
                if (log.isDebugEnabled()) {
                    log.debug("No rich message for ID: " + apiRichMessage.getMessageId());
                }
            }
        } catch (SQLException ex) {
            log.error("Error marking a rich message as read", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Create a client notification for a shared rich message.
     *
     * @param sharedTo where the rich message was shared to
     */
    public void sendRichMessageSharedEvent(String richMessageId, String sharedTo) throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Rich message shared; ID: " + richMessageId);
        }

        try {
            // Unlike the read path, a missing row is silently ignored and only a database failure
            // raises an exception; no exchange is started here, so this method does not send the
            // stored notification.
            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(richMessageId);

            if (richMessage != null) {
                ClientNotification clientNotification = ClientNotification.forMessageShared(richMessage, sharedTo);
                clientNotificationDao.create(clientNotification);
            }
        } catch (SQLException ex) {
            log.error("Error sending rich message shared event. Message not found in db.", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Deletes all rich messages.
     */
    public void deleteAllRichMessages() throws DonkyException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Deleting all rich messages");
            }

            // A delete builder with no where clause removes every row in the rich message table.
            // Unlike deleteRichMessage, this does not clear cached avatar assets or publish
            // web-archive deletion events.
            DeleteBuilder<com.client.sdk.android.internal.database.RichMessage, String> deleteBuilder = richMessageDao.deleteBuilder();

            deleteBuilder.delete();

        } catch (SQLException ex) {
            log.error("Error deleting all rich messages", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Retrieves an iterator over the persisted rich messages for display.
     *
     * @param filter the filter passed to the database query
     */
    public RichMessageCursorIterator getRichMessagesForDisplay(String filter) throws DonkyException {
        // The DAO applies the filter to its query; the returned iterator reads the matching rows
        // from a cursor, one message per row.
        try {
            if (log.isDebugEnabled()) {
                log.debug("Retrieving all rich messages for display");
            }

            return richMessageDao.getRichMessagesForDisplay(filter);
        } catch (SQLException ex) {
            log.error("Error retrieving all rich messages for display", ex);
            throw new DonkyException(ex);
        }

    }

    /**
     * Creates a conversation with the sender of the rich message and sends the reply with the given assets.
     *
     * @param inReplyTo the rich message being replied to
     * @return the conversation for this reply
     */
    public ConversationThread reply(RichMessage inReplyTo, String text, List<Asset> assets) throws DonkyException {
        // Both guards run outside the try block, so whatever checkSDKState throws and the
        // DonkyMessageRateException from the hold-messages check reach the caller as is instead of
        // being wrapped.
        DonkyController.checkSDKState();
        if(configurationController.isHoldMessages()) throw new DonkyMessageRateException("Message rate max exceeded");
        try {
            if (log.isDebugEnabled()) {
                log.debug("Creating reply conversation for rich message with ID: " + inReplyTo.getMessageId());
            }

            // The row must exist, but only its presence is checked; contact and conversation
            // details come from the caller's object.
            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(inReplyTo.getMessageId());

            if (richMessage != null) {
                // Resolves the sender's contact from the sender's internal id, external id and
                // display name.
                Contact contact = contactController.getOrCreateContact(
                        inReplyTo.getSenderInternalUserId(), inReplyTo.getSenderExternalUserId(),
                        inReplyTo.getSenderDisplayName());

                // The thread gets the description as its received message text and a timestamp one
                // above sentTimestamp, e.g. 5000 gives 5001; no conversation creator is supplied.
                ConversationThread conversationThread =
                        messageController.createConversationThreadWithRecievedMessage(contact.toAPI(),
                                inReplyTo.getDescription(), contact.getInternalId(), contact.getExternalId(), contact.getAvatarId(),
                                null, inReplyTo.getSentTimestamp() + 1,
                                inReplyTo.getSenderDisplayName(), inReplyTo.getContextItems());

                // The reply text and assets are sent only after the thread exists, and the same
                // thread is returned to the caller.
                messageController.sendMessage(conversationThread, text, assets);

                return conversationThread;
            }
            else {
                // This DonkyException is thrown inside the try, so the catch below wraps it again;
                // callers see a DonkyException whose cause is this one.
                throw new DonkyException("No rich message for ID: " + inReplyTo.getMessageId());
            }
        }
        catch (Exception ex) {
            // Every failure in the block, including runtime exceptions from the collaborators, is
            // logged and rethrown as a DonkyException.
            log.error("Error replying to rich message", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Creates a conversation with the sender of the rich message and sends the reply with the given file attachments.
     *
     * @param inReplyTo the rich message being replied to
     * @return the conversation for this reply
     */
    public ConversationThread replyWithAttachments(RichMessage inReplyTo, String text, List<File> attachments) throws DonkyException {
        // Same flow as reply, with files sent as attachments instead of assets; the guards again
        // run before the try, so a rate exception is not wrapped.
        DonkyController.checkSDKState();
        if(configurationController.isHoldMessages()) throw new DonkyMessageRateException("Message rate max exceeded");
        try {
            if (log.isDebugEnabled()) {
                log.debug("Creating reply conversation for rich message with ID: " + inReplyTo.getMessageId());
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(inReplyTo.getMessageId());

            if (richMessage != null) {
                Contact contact = contactController.getOrCreateContact(
                        inReplyTo.getSenderInternalUserId(), inReplyTo.getSenderExternalUserId(),
                        inReplyTo.getSenderDisplayName());

                ConversationThread conversationThread =
                        messageController.createConversationThreadWithRecievedMessage(contact.toAPI(),
                                inReplyTo.getDescription(), contact.getInternalId(), contact.getExternalId(), contact.getAvatarId(),
                                null, inReplyTo.getSentTimestamp() + 1,
                                inReplyTo.getSenderDisplayName(), inReplyTo.getContextItems());

                // Only this call differs from reply: the files go through
                // sendMessageWithAttachments on the newly created thread.
                messageController.sendMessageWithAttachments(conversationThread, text, attachments);

                return conversationThread;
            }
            else {
                throw new DonkyException("No rich message for ID: " + inReplyTo.getMessageId());
            }
        }
        catch (Exception ex) {
            log.error("Error replying to rich message", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Forwards the rich message to the given contacts.
     *
     * @param inReplyTo the rich message to forward
     */
    public void forward(RichMessage inReplyTo, List<com.client.sdk.android.core.contacts.Contact> contacts, String text, ForwardRichMessageListener listener) throws DonkyException {
        DonkyController.checkSDKState();
        if(configurationController.isHoldMessages()) throw new DonkyMessageRateException("Message rate max exceeded");
        try {
            if (log.isDebugEnabled()) {
                log.debug("Creating reply conversation for rich message with ID: " + inReplyTo.getMessageId());
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(inReplyTo.getMessageId());

            if (richMessage != null) {
                // Forwarding needs the stored row not to be expired; the exception carries the
                // expired-forward body from client settings as its message and is then wrapped by
                // the catch below.
                if (richMessage.isExpired()) {
                    throw new DonkyMessageExpiredException(configurationController.getClientSettings()
                            .getMessageExpiredForwardBody());
                }
                else {
                    // The request is built from the stored row, not the caller's object, and
                    // carries the caller's text.
                    ForwardRichMessageRequest forwardRichMessageRequest = new ForwardRichMessageRequest(configurationController, richMessage);

                    forwardRichMessageRequest.setForwardMessage(text);

                    // Each contact adds one recipient keyed by its external id, all paired with
                    // the same original sender message id; an empty list still sends a request
                    // with no recipients.
                    for (com.client.sdk.android.core.contacts.Contact contact : contacts) {
                        forwardRichMessageRequest.addRecipient(contact.getExternalId(), richMessage.getSenderMessageId());
                    }

                    // The listener is passed with the request to the service controller; this
                    // method itself returns nothing.
                    serviceController.forwardRichMessage(forwardRichMessageRequest, listener);
                }
            }
            else {
                throw new DonkyException("No rich message for ID: " + inReplyTo.getMessageId());
            }
        }
        catch (Exception ex) {
            log.error("Error replying to rich message", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Creates a conversation with the user who forwarded the rich message.
     * <p/>
     * This method does not send the conversation.
     *
     * @param inReplyTo the forwarded rich message
     * @return the conversation for this reply
     */
    public ConversationThread replyToForward(RichMessage inReplyTo) throws DonkyException {
        DonkyController.checkSDKState();
        if(configurationController.isHoldMessages()) throw new DonkyMessageRateException("Message rate max exceeded");
        try {
            if (log.isDebugEnabled()) {
                log.debug("Creating reply conversation for rich message with ID: " + inReplyTo.getMessageId());
            }

            com.client.sdk.android.internal.database.RichMessage richMessage = richMessageDao.queryForId(inReplyTo.getMessageId());

            if (richMessage != null) {
                // The contact here is the forwarder, built from the forwardedBy fields, not the
                // original sender.
                Contact contact = contactController.getOrCreateContact(
                        inReplyTo.getForwardedByInternalUserId(), inReplyTo.getForwardedByExternalUserId(),
                        inReplyTo.getForwardedByDisplayName());

                String replyText;
                // TextUtils.isEmpty treats both null and the empty string as empty, so the
                // description is used unless a non-empty overlay message exists.
                if (TextUtils.isEmpty(inReplyTo.getForwardingOverlayMessage())) {
                    replyText = inReplyTo.getDescription();
                }
                else {
                    replyText = inReplyTo.getForwardingOverlayMessage();
                }

                // Dated one below the message's sent timestamp, e.g. 5000 gives 4999, and given a
                // null sender display name; unlike reply, nothing is sent and the thread is only
                // returned.
                ConversationThread conversationThread =
                        messageController.createConversationThreadWithRecievedMessage(contact.toAPI(),
                                replyText, contact.getInternalId(), contact.getExternalId(), contact.getAvatarId(),
                                new ConversationCreator() {
                                    @Override
                                    public void setConversationDetails(com.client.sdk.android.internal.database.message.ConversationThread conversation) {
                                        // Reads the id from the captured parameter, which is why
                                        // inReplyTo must not be reassigned in this method.
                                        conversation.setRichMessageIdFowardReply(inReplyTo.getMessageId());
                                    }
                                },
                                inReplyTo.getSentTimestamp() - 1,
                                null, inReplyTo.getContextItems());

                return conversationThread;
            }
            else {
                throw new DonkyException("No rich message for ID: " + inReplyTo.getMessageId());
            }
        }
        catch (Exception ex) {
            log.error("Error replying to rich message", ex);
            throw new DonkyException(ex);
        }
    }

    /**
     * Returns the count of the messages in the database
     */
    public long getMessageCount() throws DonkyException {
        try {
            // Counts every stored rich message, read or not.
            return richMessageDao.countOf();
        } catch (SQLException ex) {
            log.error("Error getting message count", ex);
            throw new DonkyException("Error getting message count", ex);
        }
    }

    /**
     * Returns the count of the unread messages in the database
     */
    public long getUnreadMessageCount() throws DonkyException {
        try {
            // The unread filter is applied inside the DAO's countOfUnread.
            return richMessageDao.countOfUnread();
        } catch (SQLException ex) {
            log.error("Error getting unread message count", ex);
            throw new DonkyException("Error getting unread message count", ex);
        }
    }

    /********************************************************************************
     * Methods to interact with the listeners
     *******************************************************************************/

    /**
     * Returns the rich message listeners
     */
    public Listeners<RichMessageListener> getRichMessageListeners() {
        // Returns the shared collection itself, so listeners added through it are held by this
        // controller.
        return richMessageListeners;
    }

    /**
     * Adds no methods of its own; it only gives forward callbacks a distinct type over the service
     * listener.
     */
    public interface ForwardRichMessageListener extends ServiceController.DonkyServiceListener {
    }

}
