/*
 * Turns server notifications carrying JSON into local database records for one-to-one chat
 * messages, group messages, group membership events, message state changes and simple push
 * messages. Each public notification method parses the data with Gson into one of the private
 * update classes. It then finds or creates the conversation thread, contacts, participants and
 * assets, writes the message, and refreshes the thread summary. The caller passes in lists that
 * collect what was added, updated or deleted. Those lists are later given to
 * notifyConversationThreadsUpdatedFromDB and notifyMessagesUpdatedFromDB, which convert them to
 * public API objects and notify listeners only when app chat is enabled. Every failure is rethrown
 * as the SDK exception type, with a message naming the step that failed.
 */
package com.client.sdk.android.internal.message;

import android.content.Context;
import android.text.TextUtils;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.SimplePushMessage;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.message.ChatMessage;
import com.client.sdk.android.internal.database.message.ConversationThread;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.Message;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.NotificationExchangeUpdate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the public message controller and works through its inherited DAOs (chat messages, group
 * messages, conversation threads, participants, contacts, assets) and its configuration
 * controller. The notification methods share no state of their own; every result is written to the
 * database or to the lists the caller supplies.
 */
public class MessageControllerInternal extends MessageController {

    /**
     * Most log calls sit behind an isDebugEnabled check, so the message strings are only built
     * when debug logging is on.
     */
    private final Logger log = LoggerFactory.getLogger(MessageControllerInternal.class);

    /**
     * The context argument is accepted here but not passed to the superclass; only the five
     * controllers go up.
     */
    public MessageControllerInternal(Context context, ServiceController serviceController,
                                     DatabaseController databaseController,
                                     ConfigurationControllerInternal configurationController,
                                     ContactController contactController,
                                     AssetController assetController) {
        super(serviceController, databaseController, configurationController, contactController, assetController);
    }

    /**
     * Upserts a one-to-one chat message received from another user. Steps in order: parse, drop
     * expired messages, find or create the thread and the sender contact, make sure the sender is
     * a participant, choose the thread title, find or create the message row, reconcile the sender
     * with the thread's first participant, store assets, then save the message and the thread.
     * Returns the saved message, or null when it expired without a replacement body.
     */
    public ChatMessage upsertChatMessageFromNotificationExchange(
            NotificationResponse.ServerNotification notification,
            List<ConversationThread> added,
            List<ConversationThread> updated,
            List<Message<?>> addedMessages,
            List<Message<?>> updatedMessages,
            List<Contact> addedContacts,
            List<Contact> updatedContacts)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting chat message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            ChatMessageUpdate newMessage = gson.fromJson(notification.getData(), ChatMessageUpdate.class);
            // Gson returns null rather than throwing when the data is empty, so an empty payload
            // is turned into an exception here.
            if (newMessage == null) {
                throw new DonkyException("Error parsing chat message data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got chat message from server notification with ID: " + newMessage.messageId);
            }

            // A message past its expiry with no expired body is skipped entirely: null is returned
            // and no thread, contact or message is written. Example: expiry parsed as 10:00 and
            // the clock at 10:05 with expiredBody null returns null; with an expiredBody present
            // the message is stored as usual.
            String expiryTimeStamp = newMessage.expiryTimestamp;
            if (expiryTimeStamp != null) {
                if (null != expiryTimeStamp) {
                    Date date = new Date(NotificationExchangeUpdate.parseTimestamp(expiryTimeStamp));
                    Date currentDate = new Date(System.currentTimeMillis());
                    if (currentDate.after(date)) {
                        if (newMessage.expiredBody == null) {
                            return null;
                        }
                    }
                }
            }

            // Threads are looked up by the payload's conversation id; an empty id makes
            // upsertConversationThread create a new thread under a generated id.
            ConversationThread c = upsertConversationThread(newMessage.conversationId,
                    ConversationThreadType.Single,
                    added,
                    updated);

            // The contact has to exist before the participant row that refers to its internal id
            // is written on the next line.
            Contact contact = upsertContact(newMessage, addedContacts, updatedContacts);

            // removeOthers is false, so participants already in the thread are kept and the sender
            // is only added if missing.
            ensureParticipant(c.getConversationId(), contact, false);

            // For a non-standard contact, upsertContact has just copied senderDisplayName into the
            // contact. A standard contact keeps its stored name, but the thread title still takes
            // the name sent in the payload.
            if (!contact.isStandard()) {
                c.setMostRecentTitle(contact.getDisplayName());
            } else {
                c.setMostRecentTitle(newMessage.senderDisplayName);
            }


            // Chat messages are keyed by the payload's messageId. A new row starts as NotRead and
            // goes to addedMessages; an existing row keeps its current state and goes to
            // updatedMessages.
            ChatMessage m = this.chatMessageDao.queryForId(newMessage.messageId);
            if (m == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new chat message");
                }
                m = new ChatMessage(newMessage.messageId);
                m.setState(com.client.sdk.android.core.message.Message.State.NotRead);
                // The same object is filled in further down, so the caller's list ends up holding
                // the final field values.
                addedMessages.add(m);

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Updating existing chat message");
                }
                updatedMessages.add(m);
            }

            // toChatMessage copies the payload's conversationId into the message. The next line
            // replaces it with the thread's id, which differs when the payload id was empty and a
            // new id was generated.
            newMessage.toChatMessage(m);
            m.setConversationId(c.getConversationId());

            // Only for threads that already existed. The first stored participant decides how the
            // message is shown. If that participant is someone other than the sender, the
            // message's sender name and ids are overwritten with that participant's stored
            // contact. If it is the sender, the title falls back to the contact's stored display
            // name.
            if (!c.isNewConversation()) {
                List<com.client.sdk.android.internal.database.message.Participant> pList = participantDao.queryForConversation(c.getConversationId());
                if (pList != null && pList.size() > 0) {
                    com.client.sdk.android.internal.database.message.Participant p = pList.get(0);
                    if (!contact.getInternalId().equals(p.getContactInternalId())) {
                        Contact oldContact = contactDao.queryForId(p.getContactInternalId());
                        if (oldContact != null) {
                            m.setSenderDisplayName(oldContact.getDisplayName());
                            m.setSenderExternalUserId(oldContact.getExternalId());
                            m.setSenderInternalUserId(oldContact.getInternalId());
                        }
                    } else {
                        c.setMostRecentTitle(contact.getDisplayName());
                    }
                }

            }
            // Assets are stored against the payload's message id; see upsertAssets for how
            // existing rows are matched.
            upsertAssets(newMessage.assets, newMessage.messageId);

            // The message is saved before the thread summary is updated, and the thread is saved
            // last. The summary takes the message's sent time, the title chosen above and the body
            // rendered through toAPI.
            this.chatMessageDao.createOrUpdate(m);
            updateConversationWithNewMessage(c, m.getSentTimeStamp(), c.getMostRecentTitle(), m.toAPI().getBody(), false);
            this.conversationThreadDao.createOrUpdate(c);


            // After the thread is saved, other one-to-one threads that include this contact are
            // given its display name as their title.
            updateOtherConversationsWithNewTitle(contact);

            return m;

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing chat message data from server notification", jsex);
        } catch (java.sql.SQLException sqlex) {
            throw new DonkyException("Error saving chat message data from server notification", sqlex);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving chat message data from server notification", t);
        }
    }

    /**
     * Upserts a group message. The thread is found by group id rather than by conversation id,
     * contacts come from the payload's participant list, and the thread's participant set is
     * replaced to match that list. New messages start as NotRead and go to addedMessages; existing
     * ones go to updatedMessages. Returns the saved message.
     */
    public GroupMessage upsertGroupMessageFromNotificationExchange(
            NotificationResponse.ServerNotification notification,
            List<ConversationThread> added,
            List<ConversationThread> updated,
            List<Message<?>> addedMessages,
            List<Message<?>> updatedMessages,
            List<Contact> addedContacts,
            List<Contact> updatedContacts)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting group message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            GroupMessageUpdate newMessage = gson.fromJson(notification.getData(), GroupMessageUpdate.class);
            if (newMessage == null) {
                throw new DonkyException("Error parsing group message data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got group message from server notification with ID: " + newMessage.messageId);
            }

            // Passing the group id with the Group type makes upsertConversationThread query by
            // group id. A new thread's id is then the group id itself, unless that is empty.
            ConversationThread c = upsertConversationThread(newMessage.groupId,
                    ConversationThreadType.Group,
                    added,
                    updated);
            // The group id is set again even on an existing thread, so a thread created under a
            // generated id still records the group.
            c.setGroupId(newMessage.groupId);
            GroupMessage m = groupMessageDao.queryForId(newMessage.messageId);
            // This overload adds only contacts that already existed to updatedContacts. Newly
            // created contacts are saved but not appended to any list, and addedContacts is not
            // used by this method.
            List<Contact> contacts = upsertContact(newMessage, updatedContacts);

            if (m == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new group message");
                }
                m = new GroupMessage(newMessage.messageId, GroupType.GroupMessage);
                m.setState(com.client.sdk.android.core.message.Message.State.NotRead);
                addedMessages.add(m);

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Updating existing group message");
                }
                updatedMessages.add(m);
            }

            // Assets are stored before the participants and the message itself are written.
            upsertAssets(newMessage.assets, newMessage.messageId);

            // Adds every payload participant and removes stored participants that are not in the
            // payload, so the thread's membership mirrors the latest message.
            ensureParticipants(c.getConversationId(), contacts);

            // The GroupMessage overload also copies the group id onto the message; the
            // conversation id from the payload is then replaced with the thread's.
            newMessage.toChatMessage(m);
            m.setConversationId(c.getConversationId());

            groupMessageDao.createOrUpdate(m);

            // The sender's display name from the message is used as the thread's most recent
            // title.
            updateConversationWithNewMessage(c, m.getSentTimeStamp(), m.getSenderDisplayName(), m.toAPI().getBody(), false);
            conversationThreadDao.createOrUpdate(c);


            return m;

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing group message data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving group message data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving group message data from server notification", t);
        }
    }

    /**
     * Applies a server confirmation that a message was sent. The id is looked up among chat
     * messages first, then among group messages. The found message gets the server's sent
     * timestamp, moves to Sent and goes to updatedMessages. An unknown id is only logged as a
     * warning, and the method returns normally.
     */
    public void updateMessageSentFromNotificationExchange(NotificationResponse.ServerNotification notification, List<Message<?>> updatedMessages)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting group message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            MessageSentUpdate update = gson.fromJson(notification.getData(), MessageSentUpdate.class);
            if (update == null) {
                throw new DonkyException("Error parsing message sent data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got message sent from server notification with ID: " + update.messageId);
            }

            // Chat and group messages are kept in separate tables, so an id that is missing here
            // may still be a group message.
            ChatMessage chatMessage = chatMessageDao.queryForId(update.messageId);

            if (chatMessage == null) {
                GroupMessage groupMessage = groupMessageDao.queryForId(update.messageId);
                if (groupMessage == null) {
                    log.warn("Error retrieving message to mark as sent with ID: " + update.messageId);

                } else {
                    // The timestamp is set on the object first, and then updateMessageState
                    // changes the state.
                    groupMessage.setSentTimeStamp(update.getSentTimeStamp());
                    updateMessageState(groupMessage, com.client.sdk.android.core.message.Message.State.Sent);
                    updatedMessages.add(groupMessage);
                }
            } else {
                chatMessage.setSentTimeStamp(update.getSentTimeStamp());
                updateMessageState(chatMessage, com.client.sdk.android.core.message.Message.State.Sent);

                updatedMessages.add(chatMessage);
            }


        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing message sent data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving message sent data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving message sent data from server notification", t);
        }
    }

    /**
     * Sets the given state on a message that the notification names. The state comes from the
     * caller, not from the payload, so one parse serves several notification types. Chat messages
     * are searched first and then group messages. Unlike the sent update, an unknown id throws,
     * and that exception is then wrapped by the final Throwable handler.
     */
    public void updateMessageStateFromNotificationExchange(NotificationResponse.ServerNotification notification, List<Message<?>> updatedMessages, com.client.sdk.android.core.message.Message.State state)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting group message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            MessageStateUpdate update = gson.fromJson(notification.getData(), MessageStateUpdate.class);
            if (update == null) {
                throw new DonkyException("Error parsing message state data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got message state from server notification with ID: " + update.messageId);
            }

            ChatMessage chatMessage = chatMessageDao.queryForId(update.messageId);

            if (chatMessage == null) {
                GroupMessage groupMessage = groupMessageDao.queryForId(update.messageId);
                if (groupMessage == null) {
                    throw new DonkyException("Error retrieving message to update state with ID: " + update.messageId);
                }
                updateMessageState(groupMessage, state);
                updatedMessages.add(groupMessage);

            } else {
                updateMessageState(chatMessage, state);
                updatedMessages.add(chatMessage);
            }


        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing message state data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving message state data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving message state data from server notification", t);
        }
    }

    /**
     * Handles group membership events. Only EventUserRemoved and EventUserAdded are accepted; they
     * choose which update class is parsed, and any other type throws. If no thread exists for the
     * group id, a warning is logged and nothing changes. Added and removed users become event
     * messages in the thread, and their participant rows are written or deleted to match.
     */
    public void upsertGroupEventFromNotificationExchange(
            NotificationResponse.ServerNotification notification,
            GroupType type,
            List<Message<?>> addedMessages,
            List<Message<?>> updatedMessages,
            List<ConversationThread> deletedConversationThreads) throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Adding group event from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            GroupUpdate groupUpdate = null;
            // The event type chooses the Gson target class. Both targets extend GroupUpdate, so
            // the code below can read groupId before casting.
            switch (type) {
                case EventUserRemoved:
                    groupUpdate = gson.fromJson(notification.getData(), RemoveFromGroupUpdate.class);
                    break;
                case EventUserAdded:
                    groupUpdate = gson.fromJson(notification.getData(), AddToGroupUpdate.class);
                    break;
                case GroupMessage:
                default:
                    throw new DonkyException("Unknown group event type: " + type);
            }

            if (groupUpdate == null) {
                log.error("Error parsing group event data from server notification");
                throw new DonkyException("Error parsing group event data from server notification");
            }

            // Group events locate the thread by group id, the same key upsertConversationThread
            // uses for Group threads.
            ConversationThread conversation = conversationThreadDao.queryForGroupId(groupUpdate.groupId);
            if (conversation == null) {
                if (log.isWarnEnabled()) {
                    log.warn("Group event from server notification refers to non-existant conversation");
                }
            } else {
                // Event messages are dated with the notification's creation time, not with any
                // time inside the payload.
                Long timestamp = NotificationExchangeUpdate.parseTimestamp(notification.getCreatedOn());

                switch (type) {
                    case EventUserRemoved:
                        RemoveFromGroupUpdate remove = (RemoveFromGroupUpdate) groupUpdate;
                        //If you have just been removed from the group
                        if (this.configurationController.getInternalUserId().equals(remove.internalUserId)) {
                            this.deleteConversation(conversation.getConversationId(), false);
                            deletedConversationThreads.add(conversation);
                        } else {
                            // For another user, an event message and the participant removal
                            // happen only when the contact is stored locally. A removal naming an
                            // unknown contact changes nothing.
                            Contact c = this.contactDao.queryForId(remove.internalUserId);
                            if (c != null) {
                                GroupMessage groupMessage = createGroupEvent(conversation, type, c.getDisplayName(), timestamp);
                                addedMessages.add(groupMessage);
                                this.participantDao.deleteParticipant(conversation.getConversationId(), remove.internalUserId);
                            }
                        }
                        break;

                    case EventUserAdded:
                        AddToGroupUpdate add = (AddToGroupUpdate) groupUpdate;

                        // Only users who are not yet participants get an event message, a contact
                        // upsert and a participant row. Repeating the same notification therefore
                        // adds no duplicate events.
                        for (Participant participant : add.newParticipants) {
                            com.client.sdk.android.internal.database.message.Participant existingParticipant = this.participantDao.queryForConversationAndContact(conversation.getConversationId(), participant.internalUserId);
                            if (existingParticipant == null) {
                                GroupMessage groupMessage = createGroupEvent(conversation, type, participant.displayName, timestamp);
                                addedMessages.add(groupMessage);
                                Contact contact = upsertContact(participant);
                                ensureParticipant(conversation.getConversationId(), contact, false);
                            }
                        }

                        break;

                    case GroupMessage:
                        break;
                    default:
                        break;
                }
            }
        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error group event state data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving group event data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving group event data from server notification", t);
        }
    }

    /**
     * Upserts a one-to-one message sent by the current user, as reported back by the server. The
     * local row is keyed by senderMessageId, the contact is the recipient, and the recipient
     * becomes the only participant. The message always ends in the Sent state, and the thread
     * title is the recipient's display name. Returns the saved message.
     */
    public ChatMessage upsertSyncChatMessageFromNotificationExchange(
            NotificationResponse.ServerNotification notification,
            List<ConversationThread> added,
            List<ConversationThread> updated,
            List<Message<?>> addedMessages,
            List<Message<?>> updatedMessages,
            List<Contact> addedContacts,
            List<Contact> updatedContacts)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting sync chat message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            SyncChatMessageUpdate newMessage = gson.fromJson(notification.getData(), SyncChatMessageUpdate.class);
            if (newMessage == null) {
                throw new DonkyException("Error parsing chat message data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got chat message from server notification with ID: " + newMessage.messageId);
            }

            ConversationThread c = upsertConversationThread(newMessage.conversationId,
                    ConversationThreadType.Single,
                    added,
                    updated);

            // This lookup uses senderMessageId, whereas upsertChatMessageFromNotificationExchange
            // keys rows by messageId.
            ChatMessage m = this.chatMessageDao.queryForId(newMessage.senderMessageId);
            Contact contact = upsertContact(newMessage, addedContacts, updatedContacts);


            if (m == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new chat message");
                }
                m = new ChatMessage(newMessage.senderMessageId);
                // A new row starts as Sent; existing rows are set to Sent further down as well.
                m.setState(com.client.sdk.android.core.message.Message.State.Sent);
                addedMessages.add(m);

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Updating existing chat message");
                }
                updatedMessages.add(m);
            }

            // Copies the payload into the message, including the sender fields. The conversation
            // id is then replaced with the local thread's id.
            newMessage.toChatMessage(m);
            m.setConversationId(c.getConversationId());

            upsertAssets(newMessage.assets, newMessage.messageId);

            // removeOthers is true, so every participant except the recipient is deleted from this
            // thread before the recipient is added if missing.
            ensureParticipant(c.getConversationId(), contact, true);
            updateMessageState(m, com.client.sdk.android.core.message.Message.State.Sent);

            this.chatMessageDao.createOrUpdate(m);
            // The final argument is true here and false for received messages, which tells the
            // inherited summary update that this message is an outgoing one.
            updateConversationWithNewMessage(c, m.getSentTimeStamp(), newMessage.recipientDisplayName, m.toAPI().getBody(), true);
            this.conversationThreadDao.createOrUpdate(c);

            // The recipient's name may have changed, so other one-to-one threads with this contact
            // are retitled as well.
            updateOtherConversationsWithNewTitle(contact);

            return m;

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing chat message data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving chat message data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving chat message data from server notification", t);
        }
    }

    /**
     * Sets the given state on a message, like updateMessageStateFromNotificationExchange. In
     * addition, when that message is the newest chat message in its conversation, the whole
     * conversation is marked as read through the client's message controller and added to
     * updatedConversationThreads. An unknown message id throws.
     */
    public void updateSyncMessageStateFromNotificationExchange(NotificationResponse.ServerNotification notification, List<Message<?>> updatedMessages, List<ConversationThread> updatedConversationThreads, com.client.sdk.android.core.message.Message.State state)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Parsing message state from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            MessageStateUpdate update = gson.fromJson(notification.getData(), MessageStateUpdate.class);
            if (update == null) {
                throw new DonkyException("Error parsing message state data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got message state from server notification with ID: " + update.messageId);
            }

            ChatMessage chatMessage = chatMessageDao.queryForId(update.messageId);

            if (chatMessage == null) {
                GroupMessage groupMessage = groupMessageDao.queryForId(update.messageId);
                if (groupMessage == null) {
                    throw new DonkyException("Error retrieving message to update state with ID: " + update.messageId);
                }
                updateMessageState(groupMessage, state);
                updatedMessages.add(groupMessage);


                // The conversation is read by the message's stored conversation id, so the message
                // must already be linked to a thread.
                ConversationThread conversation = conversationThreadDao.queryForId(groupMessage.getConversationId());

                String lastMessageID = getLastChatMessageId(conversation.getConversationId());

                // The comparison uses the id of the newest chat message in the conversation, read
                // through getLastChatMessageId.
                if (lastMessageID.equals(groupMessage.getMessageId())) {
                    // markAsRead is reached through the client singleton rather than called on
                    // this instance.
                    DonkyClient.getInstance().getMessageController().markAsRead(conversation.toAPI());
                    updatedConversationThreads.add(conversation);
                }

            } else {
                updateMessageState(chatMessage, state);
                updatedMessages.add(chatMessage);


                ConversationThread conversation = conversationThreadDao.queryForId(chatMessage.getConversationId());

                String lastMessageID = getLastChatMessageId(conversation.getConversationId());

                if (lastMessageID.equals(chatMessage.getMessageId())) {
                    DonkyClient.getInstance().getMessageController().markAsRead(conversation.toAPI());
                    updatedConversationThreads.add(conversation);
                }

            }


        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing message state data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving message state data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving message state data from server notification", t);
        }
    }

    /**
     * The id of the conversation's newest chat message; the cursor is closed once it is read.
     */
    private String getLastChatMessageId(String conversationId) throws SQLException {
        ChatMessageCursorIterator chatMessageCursorIterator = chatMessageDao.getMessages(conversationId);
        try {
            // The row at count minus one is taken as the newest; for a cursor of 5 rows that is
            // index 4.
            return chatMessageCursorIterator.getForIndex(chatMessageCursorIterator.getCount() - 1)
                    .getMessageId();
        } finally {
            // Closing in finally releases the cursor even when getForIndex or getMessageId throws.
            chatMessageCursorIterator.close();
        }
    }

    /**
     * Upserts a group message sent by the current user, as reported back by the server. It follows
     * the same path as upsertGroupMessageFromNotificationExchange (thread by group id, contacts
     * from participants, participant set replaced) but passes true for the outgoing flag. A new
     * row is created as NotSent and is moved to Sent before it is saved. Returns the saved
     * message.
     */
    public GroupMessage upsertSyncGroupMessageFromNotificationExchange(
            NotificationResponse.ServerNotification notification,
            List<ConversationThread> added,
            List<ConversationThread> updated,
            List<Message<?>> addedMessages,
            List<Message<?>> updatedMessages,
            List<Contact> addedContacts,
            List<Contact> updatedContacts)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting group sync message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            GroupMessageUpdate newMessage = gson.fromJson(notification.getData(), GroupMessageUpdate.class);
            if (newMessage == null) {
                throw new DonkyException("Error parsing group sync message data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got group sync message from server notification with ID: " + newMessage.messageId);
            }

            ConversationThread c = upsertConversationThread(newMessage.groupId,
                    ConversationThreadType.Group,
                    added,
                    updated);
            c.setGroupId(newMessage.groupId);
            GroupMessage m = groupMessageDao.queryForId(newMessage.messageId);
            // As in the received-group path, only contacts that already existed go to
            // updatedContacts; addedContacts is not used.
            List<Contact> contacts = upsertContact(newMessage, updatedContacts);

            if (m == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new sync group message");
                }
                m = new GroupMessage(newMessage.messageId, GroupType.GroupMessage);
                m.setState(com.client.sdk.android.core.message.Message.State.NotSent);
                addedMessages.add(m);

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Updating existing sync group message");
                }
                updatedMessages.add(m);
            }

            upsertAssets(newMessage.assets, newMessage.messageId);

            ensureParticipants(c.getConversationId(), contacts);
            // The state change is made before the payload is copied in, and the row is only
            // written by createOrUpdate further down.
            updateMessageState(m, com.client.sdk.android.core.message.Message.State.Sent);

            newMessage.toChatMessage(m);
            m.setConversationId(c.getConversationId());

            groupMessageDao.createOrUpdate(m);
            updateConversationWithNewMessage(c, m.getSentTimeStamp(), m.getSenderDisplayName(), m.toAPI().getBody(), true);
            conversationThreadDao.createOrUpdate(c);

            return m;

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing sync group message data from server notification", jsex);
        } catch (SQLException sqlEx) {
            throw new DonkyException("Error saving sync group message data from server notification", sqlEx);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving sync group message data from server notification", t);
        }
    }

    /**
     * Parses a simple push message, first as the interactive form and, only if that throws a JSON
     * syntax error, as the plain form. The interactive class extends the plain one, so a plain
     * payload usually parses as interactive with the extra fields left null. Interactive messages
     * always add a public copy to simpleMessagesPublic. Returns the built message, or null when it
     * expired or its body is empty. Nothing is written to the database here.
     */
    public InteractiveSimpleMessage upsertSimpleMessageFromNotificationExchange(NotificationResponse.ServerNotification notification,
                                                                                 List<SimpleMessage> simpleMessages,
                                                                                 List<InteractiveSimpleMessage> interactiveSimpleMessages,
                                                                                 List<SimplePushMessage> simpleMessagesPublic)
            throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting simple message from server notification: " + notification.getNotificationId());
        }

        InteractiveSimpleMessage simpleMessage = null;
        try {
            Gson gson = new GsonBuilder().create();
            SimpleMessageUpdate updateSimpleMessage = null;
            InteractiveSimpleMessageUpdate updateInteractiveSimpleMessage = null;
            try {
                // The fallback parse below runs only inside this catch, so at most one of the two
                // update variables is ever non-null.
                updateInteractiveSimpleMessage = gson.fromJson(notification.getData(), InteractiveSimpleMessageUpdate.class);
            } catch (JsonSyntaxException jsex) {
                if (log.isDebugEnabled()) {
                    log.warn("Failed to parse simple message from server notification with Id: "
                            + notification.getNotificationId() + " as interactive simple message. Parsing"
                            + " as simple message.");
                }
                updateSimpleMessage = gson.fromJson(notification.getData(), SimpleMessageUpdate.class);
            }

            if (updateInteractiveSimpleMessage != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Got interactive simple message from server notification with Id: " + notification.getNotificationId());
                }
                // The public copy is added before the expiry check, so an expired message still
                // reaches simpleMessagesPublic even though null is returned.
                simpleMessagesPublic.add(updateInteractiveSimpleMessage.toPublicAPI());
                // Expiry works as for chat messages: once the current time is after the parsed
                // expiry the method returns null and nothing is added to
                // interactiveSimpleMessages.
                String expiryTimeStamp = updateInteractiveSimpleMessage.expiryTimeStamp;
                if (null != expiryTimeStamp) {
                    Date date = new Date(NotificationExchangeUpdate.parseTimestamp(expiryTimeStamp));
                    Date currentDate = new Date(System.currentTimeMillis());
                    if (currentDate.after(date)) {
                        return null;
                    }
                }

                // TextUtils.isEmpty treats both null and "" as empty. Such messages are logged,
                // not added to any list, and the method returns null.
                if (TextUtils.isEmpty(updateInteractiveSimpleMessage.body)) {
                    log.warn("Empty interactive simple message from server notification with Id: "
                            + notification.getNotificationId());
                } else {
                    // Interactive messages carry their own sent timestamp, parsed from
                    // msgSentTimeStamp. The plain branch below passes null instead.
                    simpleMessage = new InteractiveSimpleMessage(
                            updateInteractiveSimpleMessage.senderDisplayName,
                            updateInteractiveSimpleMessage.body,
                            NotificationExchangeUpdate.parseTimestamp(updateInteractiveSimpleMessage.msgSentTimeStamp));
                    updateInteractiveSimpleMessage.toIntareactiveSimpleMessage(simpleMessage);
                    interactiveSimpleMessages.add(simpleMessage);
                }
            } else if (updateSimpleMessage != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Got simple message from server notification from user :" + updateSimpleMessage.senderDisplayName);
                }

                if (TextUtils.isEmpty(updateSimpleMessage.body)) {
                    log.warn("Empty simple message from server notification with Id: "
                            + notification.getNotificationId() + " from user: " + updateSimpleMessage.senderDisplayName);
                } else {
                    // Plain messages are also built as InteractiveSimpleMessage, but they are
                    // filled only through toSimpleMessage and go to the simpleMessages list.
                    simpleMessage = new InteractiveSimpleMessage(updateSimpleMessage.senderDisplayName, updateSimpleMessage.body, null);
                    updateSimpleMessage.toSimpleMessage(simpleMessage);
                    simpleMessages.add(simpleMessage);
                }
            } else {
                // Reached when both parses returned null, for example when the data is empty.
                throw new DonkyException("Error parsing simple message data from server notification");
            }

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing simple message data from server notification", jsex);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving simple message data from server notification", t);
        }
        return simpleMessage;
    }

    /**
     * Same parsing, expiry and empty-body rules as upsertSimpleMessageFromNotificationExchange,
     * but with no public list. An expired message returns the still-null local variable, which
     * means null.
     */
    public InteractiveSimpleMessage upsertSimpleasdMessageFromNotificationExchange(NotificationResponse.ServerNotification notification,
                                                                                    List<SimpleMessage> simpleMessages,
                                                                                    List<InteractiveSimpleMessage> interactiveSimpleMessages)
            throws DonkyException {
        InteractiveSimpleMessage simpleMessage = null;
        if (log.isDebugEnabled()) {
            log.debug("Upserting simple message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            SimpleMessageUpdate updateSimpleMessage = null;
            InteractiveSimpleMessageUpdate updateInteractiveSimpleMessage = null;
            try {
                updateInteractiveSimpleMessage = gson.fromJson(notification.getData(), InteractiveSimpleMessageUpdate.class);
            } catch (JsonSyntaxException jsex) {
                if (log.isDebugEnabled()) {
                    log.warn("Failed to parse simple message from server notification with Id: "
                            + notification.getNotificationId() + " as interactive simple message. Parsing"
                            + " as simple message.");
                }
                updateSimpleMessage = gson.fromJson(notification.getData(), SimpleMessageUpdate.class);
            }

            if (updateInteractiveSimpleMessage != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Got interactive simple message from server notification with Id: " + notification.getNotificationId());
                }

                String expiryTimeStamp = updateInteractiveSimpleMessage.expiryTimeStamp;
                if (null != expiryTimeStamp) {
                    Date date = new Date(NotificationExchangeUpdate.parseTimestamp(expiryTimeStamp));
                    Date currentDate = new Date(System.currentTimeMillis());
                    if (currentDate.after(date)) {
                        return simpleMessage;
                    }
                }

                if (TextUtils.isEmpty(updateInteractiveSimpleMessage.body)) {
                    log.warn("Empty interactive simple message from server notification with Id: "
                            + notification.getNotificationId());
                } else {
                    simpleMessage = new InteractiveSimpleMessage(
                            updateInteractiveSimpleMessage.senderDisplayName,
                            updateInteractiveSimpleMessage.body,
                            NotificationExchangeUpdate.parseTimestamp(updateInteractiveSimpleMessage.msgSentTimeStamp));
                    updateInteractiveSimpleMessage.toIntareactiveSimpleMessage(simpleMessage);
                    interactiveSimpleMessages.add(simpleMessage);
                }
            } else if (updateSimpleMessage != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Got simple message from server notification from user :" + updateSimpleMessage.senderDisplayName);
                }

                if (TextUtils.isEmpty(updateSimpleMessage.body)) {
                    log.warn("Empty simple message from server notification with Id: "
                            + notification.getNotificationId() + " from user: " + updateSimpleMessage.senderDisplayName);
                } else {
                    simpleMessage = new InteractiveSimpleMessage(updateSimpleMessage.senderDisplayName, updateSimpleMessage.body, null);
                    updateSimpleMessage.toSimpleMessage(simpleMessage);
                    simpleMessages.add(simpleMessage);
                }
            } else {
                throw new DonkyException("Error parsing simple message data from server notification");
            }

        } catch (JsonSyntaxException jsex) {
            throw new DonkyException("Error parsing simple message data from server notification", jsex);
        } catch (Throwable t) {
            throw new DonkyException("Unknown error saving simple message data from server notification", t);
        }
        return simpleMessage;
    }

    /**
     * Wraps the single contact in a one-element list and delegates, so the conversation it creates
     * is of the Single type.
     */
    public com.client.sdk.android.core.message.ConversationThread createConversationThreadWithRecievedMessage(
            com.client.sdk.android.core.contacts.Contact contact, String message, String senderInternalId, String senderExternalId,
            String senderAvatarId, ConversationCreator conversationCreator, long sendDate, String conversationTitle,
            HashMap<String, String> contextItems) throws DonkyException {
        List<com.client.sdk.android.core.contacts.Contact> contacts = new ArrayList<>(1);
        contacts.add(contact);
        return createConversationThreadWithRecievedMessage(contacts, message, senderInternalId, senderExternalId, senderAvatarId,
                conversationCreator, sendDate, conversationTitle, contextItems);
    }


    /**
     * Creates a new conversation with the given contacts and stores one message in it, already in
     * the Read state with the given send date. One contact gives a Single thread; any other count,
     * zero included, gives a Group thread. Returns the public thread object that
     * createNewConversationThread produced.
     */
    public com.client.sdk.android.core.message.ConversationThread createConversationThreadWithRecievedMessage(
            List<com.client.sdk.android.core.contacts.Contact> contacts, String message, String senderInternalId, String senderExternalId,
            String senderAvatarId, ConversationCreator conversationCreator, long sendDate, String conversationTitle,
            HashMap<String, String> contextItems) throws DonkyException {
        com.client.sdk.android.core.message.ConversationThread conversationThread = createNewConversationThread(contacts.size() == 1 ? ConversationThreadType.Single : ConversationThreadType.Group, contacts, conversationCreator, conversationTitle);
        // The null argument is passed in the slot after the message text, and the sender's ids and
        // avatar come from the caller.
        createMessage(conversationThread, message, null, senderInternalId, senderExternalId, senderAvatarId, contextItems, com.client.sdk.android.core.message.Message.State.Read, sendDate);
        return conversationThread;
    }


    /**
     * Builds a group event message with a freshly generated id, so it is inserted with create
     * rather than createOrUpdate. eventData holds the affected user's display name, and the
     * timestamp is the notification's creation time.
     */
    private GroupMessage createGroupEvent(ConversationThread conversation, GroupType type, String eventData, long timestamp) throws SQLException {
        GroupMessage groupMessage = new GroupMessage(IdHelper.generateId(), type);
        groupMessage.setConversationId(conversation.getConversationId());
        groupMessage.setEventData(eventData);
        groupMessage.setSentTimeStamp(timestamp);
        groupMessageDao.create(groupMessage);
        return groupMessage;
    }

    /**
     * Returns the stored contact only when both ids are given, a row exists for the internal id,
     * and that row's external id equals the given one. Conflicting rows are deleted so that the
     * caller creates a fresh contact. Example: a stored contact "A" with external id "x", and a
     * payload of "A" with "y", deletes row A and returns null. A payload of "B" with "x", when no
     * row "B" exists, deletes the row found by external id "x". If either id is null nothing is
     * queried and null is returned.
     */
    private Contact getContactOrCleanDb(String internalId, String externalId) throws SQLException {
        Contact contact = null;
        int mismatchCount = 0;
        if (internalId != null && externalId != null) {
            Contact contactFromIntId = contactDao.queryForId(internalId);
            Contact contactFromExtId = contactDao.queryForExternalId(externalId);
            if (contactFromIntId != null) {
                if (contactFromIntId.getExternalId() != null && contactFromIntId.getExternalId().equals(externalId)) {
                    contact = contactFromIntId;
                } else {
                    mismatchCount += 1;
                    if (log.isDebugEnabled()) {
                        log.debug("Contact ids mismatch. Deleting internal id " + internalId);
                    }
                    contactDao.delete(contactFromIntId);

                }
            } else if (contactFromExtId != null && mismatchCount == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("Contact ids mismatch. Deleting external id " + externalId);
                }
                contactDao.delete(contactFromExtId);
            }
        }
        return contact;
    }

    /**
     * Finds or creates the sender of a received chat message, records it in the added or updated
     * list, and refreshes its external id, avatar and account type from the payload. The display
     * name is overwritten only for non-standard contacts, so a standard contact keeps its stored
     * name. The contact is saved before it is returned.
     */
    private Contact upsertContact(ChatMessageUpdate newMessage, List<Contact> added, List<Contact> updated) throws SQLException {
        Contact contact = getContactOrCleanDb(newMessage.senderInternalUserId, newMessage.senderExternalUserId);


        if (contact == null) {
            if (log.isDebugEnabled()) {
                log.debug("Creating new contact");
            }
            // A new contact takes the sender's internal id as its key; any conflicting rows were
            // already removed by getContactOrCleanDb.
            contact = new Contact(newMessage.senderInternalUserId);

            added.add(contact);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Updating existing contact");
            }
            updated.add(contact);
        }
        contact.setExternalId(newMessage.senderExternalUserId);
        if (!contact.isStandard()) {
            contact.setDisplayName(newMessage.senderDisplayName);
        }
        contact.setAvatarId(newMessage.avatarAssetId);
        contact.setAccountType(newMessage.accountType);
        contactDao.createOrUpdate(contact);
        return contact;
    }

    /**
     * Finds or creates a contact for a user named in a group-added event and refreshes its display
     * name (non-standard contacts only) and avatar. No list is updated and the external id is left
     * unchanged.
     */
    private Contact upsertContact(Participant participant) throws SQLException {
        Contact contact = contactDao.queryForId(participant.internalUserId);
        if (contact == null) {
            if (log.isDebugEnabled()) {
                log.debug("Creating new contact");
            }
            contact = new Contact(participant.internalUserId);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Updating existing contact");
            }
        }
        if (!contact.isStandard()) {
            contact.setDisplayName(participant.displayName);
        }
        contact.setAvatarId(participant.avatarAssetId);
        contactDao.createOrUpdate(contact);
        return contact;
    }

    /**
     * Finds or creates one contact per payload participant, in payload order, and returns them
     * all. Only contacts that already existed are added to the updated list. The sender's entry
     * takes senderDisplayName from the message instead of the participant's own display name.
     */
    private List<Contact> upsertContact(GroupMessageUpdate newMessage, List<Contact> updated) throws SQLException {
        // The participant list must be present; its size sets the initial capacity of the result
        // list.
        List<Contact> contacts = new ArrayList<>(newMessage.participants.size());
        for (Participant participant : newMessage.participants) {
            Contact contact = contactDao.queryForId(participant.internalUserId);
            if (contact == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new contact from group message");
                }
                contact = new Contact(participant.internalUserId);
            } else {
                updated.add(contact);
            }
            if (!participant.internalUserId.equals(newMessage.senderInternalUserId)) {
                if (!contact.isStandard()) {
                    contact.setDisplayName(participant.displayName);
                }
            } else {
                if (!contact.isStandard()) {
                    contact.setDisplayName(newMessage.senderDisplayName);
                }
            }

            contact.setAvatarId(participant.avatarAssetId);
            contactDao.createOrUpdate(contact);
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Does for the recipient of an outgoing message what the chat overload does for a sender: it
     * checks both ids with getContactOrCleanDb, records the contact as added or updated, and
     * refreshes the external id, avatar and (for non-standard contacts) display name.
     */
    private Contact upsertContact(SyncChatMessageUpdate newMessage, List<Contact> added, List<Contact> updated) throws SQLException {

        Contact contact = getContactOrCleanDb(newMessage.recipientInternalUserId, newMessage.recipientExternalUserId);

        if (contact == null) {
            if (log.isDebugEnabled()) {
                log.debug("Creating new contact from sync message");
            }
            contact = new Contact(newMessage.recipientInternalUserId);
            added.add(contact);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Updating existing contact from sync message");
            }
            updated.add(contact);
        }

        contact.setExternalId(newMessage.recipientExternalUserId);
        if (!contact.isStandard()) {
            contact.setDisplayName(newMessage.recipientDisplayName);
        }
        contact.setAvatarId(newMessage.recipientAvatarAssetId);
        contactDao.createOrUpdate(contact);

        return contact;
    }

    /**
     * Finds a thread by conversation id for the Single type, or by group id for any other type,
     * and creates one when none is found. A new thread reuses the given id, or gets a generated id
     * when the given id is empty, and is flagged as new. Example: a Group lookup for "g1" that
     * finds nothing creates a thread whose id is "g1"; later lookups by group id find it only once
     * setGroupId has been saved.
     */
    private ConversationThread upsertConversationThread(String id, ConversationThreadType type, List<ConversationThread> added, List<ConversationThread> updated) throws SQLException {
        ConversationThread c = null;
        if (!TextUtils.isEmpty(id)) {
            if (ConversationThreadType.Single.equals(type)) {
                c = conversationThreadDao.queryForId(id);
            } else {
                c = conversationThreadDao.queryForGroupId(id);
            }
        }

        if (c == null) {
            if (log.isDebugEnabled()) {
                log.debug("Creating new conversation Thread");
            }
            String threadId = TextUtils.isEmpty(id) ? IdHelper.generateId() : id;
            c = new ConversationThread(threadId);
            // The new-conversation flag makes upsertChatMessageFromNotificationExchange skip its
            // participant reconciliation for threads created during this call.
            c.setNewConversation(true);
            c.setType(type);
            added.add(c);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Adding to existing conversation Thread");
            }
            updated.add(c);
        }
        return c;
    }


    /**
     * Converts database threads to public API objects, keeping the three lists separate, and
     * passes them to the superclass notifier. When app chat is disabled in client settings,
     * nothing is converted or sent.
     */
    public void notifyConversationThreadsUpdatedFromDB(List<ConversationThread> added, List<ConversationThread> updated, List<ConversationThread> deleted) {
        if (this.configurationController.getClientSettings().isAppChatEnabled()) {
            List<com.client.sdk.android.core.message.ConversationThread> a = new ArrayList<>(added.size());
            List<com.client.sdk.android.core.message.ConversationThread> u = new ArrayList<>(updated.size());
            List<com.client.sdk.android.core.message.ConversationThread> d = new ArrayList<>(deleted.size());
            for (ConversationThread conversation : added) {
                a.add(conversation.toAPI());
            }
            for (ConversationThread conversation : updated) {
                u.add(conversation.toAPI());
            }
            for (ConversationThread conversation : deleted) {
                d.add(conversation.toAPI());
            }
            super.notifyConversationThreadsUpdated(a, u, d);
        }
    }

    /**
     * Same as the thread notifier, but for added and updated messages; there is no deleted list.
     * Chat and group messages can be mixed because each converts itself through toAPI.
     */
    public void notifyMessagesUpdatedFromDB(List<? extends Message<?>> added, List<? extends Message<?>> updated) {
        if (this.configurationController.getClientSettings().isAppChatEnabled()) {
            List<com.client.sdk.android.core.message.Message> a = new ArrayList<>(added.size());
            List<com.client.sdk.android.core.message.Message> u = new ArrayList<>(updated.size());
            for (Message<?> message : added) {
                a.add(message.toAPI());
            }
            for (Message<?> richMessage : updated) {
                u.add(richMessage.toAPI());
            }
            super.notifyMessagesUpdated(a, u);
        }
    }

    /**
     * For each asset, a row is matched by the pair of external asset id and message id. A missing
     * row is created with a generated local id and linked to the message; an existing row only
     * gets its mime type refreshed. Name and size are overwritten in both cases. A null or empty
     * list does nothing.
     */
    private void upsertAssets(List<Asset> assets, String messageId) throws SQLException {
        if (assets != null && assets.size() > 0) {
            for (Asset newAsset : assets) {
                com.client.sdk.android.internal.database.Asset asset = assetDao.queryForMessageAsset(newAsset.getExternalAssetId(), messageId);
                if (asset == null) {
                    asset = new com.client.sdk.android.internal.database.Asset(IdHelper.generateId(), newAsset.getExternalAssetId(), newAsset.getMimeType());
                    asset.setMessageId(messageId);
                } else {
                    asset.setMimeType(newAsset.getMimeType());
                }
                asset.setName(newAsset.getName());
                asset.setSize(newAsset.getSize());
                assetDao.createOrUpdate(asset);
            }
        }
    }

    /**
     * Makes sure the contact is a participant of the conversation, and creates the row only when
     * the lookup finds none, so repeated calls add no duplicates. With removeOthers set, every
     * other participant of that conversation is deleted first, which leaves exactly one.
     */
    private void ensureParticipant(String conversationId, Contact contact, boolean removeOthers) throws SQLException {
        if (removeOthers) {
            participantDao.deleteParticipantsNotInConversation(conversationId, contact.getInternalId());
        }

        com.client.sdk.android.internal.database.message.Participant p;
        p = participantDao.queryForConversationAndContact(conversationId, contact.getInternalId());

        if (p == null) {
            com.client.sdk.android.internal.database.message.Participant newParticipant = new com.client.sdk.android.internal.database.message.Participant(conversationId, contact.getInternalId());
            participantDao.create(newParticipant);
        }
    }

    /**
     * Replaces the conversation's participants with the given contacts. The inherited
     * createParticipant is called for each contact with its display name, and then any participant
     * whose internal id is not in the collected list is deleted.
     */
    private void ensureParticipants(String conversationId, List<Contact> contacts) throws SQLException {
        List<String> pInternalIds = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            pInternalIds.add(contact.getInternalId());
            createParticipant(conversationId, contact.getInternalId(), contact.getDisplayName());
        }
        participantDao.deleteParticipantsNotInConversation(conversationId, pInternalIds);
    }

    /**
     * Runs only for contacts that are neither standard nor a messaging identity. It scans every
     * stored thread with one participant query each, and saves a new title only for one-to-one
     * threads that include the contact and whose title differs. Example: a thread titled "Sam"
     * where the contact is now "Samuel" is renamed; a group thread with the same contact is left
     * alone.
     */
    protected void updateOtherConversationsWithNewTitle(Contact contact) throws SQLException {
        if (!contact.isStandard() && !contact.isMessagingIdentity()) {
            List<ConversationThread> conversations = this.conversationThreadDao.queryForAll();
            for (ConversationThread conversation : conversations) {
                boolean isSingle = ConversationThreadType.Single.equals(conversation.getType());
                boolean conversationHasParticipant;
                com.client.sdk.android.internal.database.message.Participant p = this.participantDao.queryForConversationAndContact(conversation.getConversationId(), contact.getInternalId());
                conversationHasParticipant = p == null ? false : true;
                boolean titleChanged = !TextUtils.equals(conversation.getMostRecentTitle(), contact.getDisplayName());
                if (isSingle && conversationHasParticipant && titleChanged) {
                    conversation.setMostRecentTitle(contact.getDisplayName());
                    this.conversationThreadDao.createOrUpdate(conversation);
                }
            }
        }
    }

    /**
     * Passes the public copies of received simple messages straight to the superclass notifier.
     */
    public void notifySimplePushMessagesReceived(List<SimplePushMessage> simpleMessagesPublic) {
        super.notifySimplePushMessageReceived(simpleMessagesPublic);
    }

    /**
     * Gson shape of one group member inside a notification. It is separate from the database
     * Participant, which is why that class is always written with its full package name in this
     * file.
     */
    private class Participant {

        @SerializedName("InternalUserId")
        protected String internalUserId;

        @SerializedName("DisplayName")
        protected String displayName;

        @SerializedName("AvatarAssetId")
        protected String avatarAssetId;
    }

    /**
     * Fields shared by chat and group message notifications, mapped from the server's capitalised
     * JSON keys. It extends NotificationExchangeUpdate to use its getTimestamp helper.
     */
    private abstract class MessageUpdate extends NotificationExchangeUpdate {

        @SerializedName("MessageId")
        protected String messageId;

        @SerializedName("MessageType")
        protected String messageType;

        @SerializedName("SentTimestamp")
        protected String sentTimeStamp;

        @SerializedName("ConversationId")
        protected String conversationId;

        @SerializedName("SenderMessageId")
        protected String senderMessageId;

        @SerializedName("SenderInternalUserId")
        protected String senderInternalUserId;

        @SerializedName("SenderDisplayName")
        protected String senderDisplayName;

        @SerializedName("Body")
        protected String body;

        @SerializedName("Assets")
        protected List<Asset> assets;

        /**
         * Copies the common payload fields onto a database message, converting the sent time
         * string with getTimestamp. The callers overwrite the conversation id afterwards with the
         * local thread's id.
         */
        protected void toMessage(Message<?> m) {
            m.setSenderMessageId(this.senderMessageId);
            m.setConversationId(this.conversationId);
            m.setSentTimeStamp(getTimestamp(this.sentTimeStamp));
            m.setBody(this.body);
            m.setMessageType(this.messageType);
            m.setSenderDisplayName(this.senderDisplayName);
            m.setSenderInternalUserId(this.senderInternalUserId);

        }
    }

    /**
     * Extra fields carried by one-to-one chat notifications. Boolean flags left out of the JSON
     * stay false after parsing.
     */
    private class ChatMessageUpdate extends MessageUpdate {

        @SerializedName("SenderExternalUserId")
        protected String senderExternalUserId;

        @SerializedName("AvatarAssetId")
        protected String avatarAssetId;

        @SerializedName("SenderAccountType")
        protected String accountType;

        @SerializedName("ExpiredBody")
        protected String expiredBody;

        @SerializedName("ExpiryTimeStamp")
        protected String expiryTimestamp;

        @SerializedName("CanReply")
        protected boolean canReply;

        @SerializedName("CanForward")
        protected boolean canForward;

        @SerializedName("ExternalRef")
        protected String externalRef;


        @SerializedName("ContextItems")
        private HashMap<String, String> contextItems;

        @SerializedName("SilentNotification")
        protected boolean silentNotification;

        /**
         * Runs the shared copy first and then the chat-only fields; the expiry string goes through
         * the same getTimestamp conversion as the sent time.
         */
        protected void toChatMessage(ChatMessage m) {
            super.toMessage(m);
            m.setSenderExternalUserId(this.senderExternalUserId);
            m.setExpiryTimestamp(this.getTimestamp(this.expiryTimestamp));
            m.setExpiredBody(this.expiredBody);
            m.setContextItems(this.contextItems);
            m.setAvatarAssetId(this.avatarAssetId);
            m.setCanForward(this.canForward);
            m.setCanReply(this.canReply);
            m.setSilentNotification(this.silentNotification);

        }
    }

    /**
     * A chat payload for an outgoing message that also names its recipient; the recipient fields
     * feed the recipient contact and the thread title.
     */
    private class SyncChatMessageUpdate extends ChatMessageUpdate {

        @SerializedName("RecipientInternalUserId")
        protected String recipientInternalUserId;

        @SerializedName("RecipientExternalUserId")
        protected String recipientExternalUserId;

        @SerializedName("RecipientDisplayName")
        protected String recipientDisplayName;

        @SerializedName("RecipientAvatarAssetId")
        protected String recipientAvatarAssetId;
    }

    /**
     * Group message payload: the member list that drives contact and participant upserts, and the
     * group id that identifies the thread.
     */
    private class GroupMessageUpdate extends MessageUpdate {

        @SerializedName("Participants")
        protected List<Participant> participants;

        @SerializedName("GroupId")
        protected String groupId;

        /**
         * An overload for GroupMessage, not an override of the chat version; it also stores the
         * group id on the message.
         */
        protected void toChatMessage(GroupMessage m) {
            super.toMessage(m);
            m.setGroupId(this.groupId);
        }
    }

    /**
     * Plain simple-message payload, also used as the base for the interactive form.
     */
    private class SimpleMessageUpdate {

        /** SenderMessageId. */
        @SerializedName(value = "SenderMessageId")
        protected String senderMessageId;

        /** Id of the message. */
        @SerializedName(value = "MessageId")
        protected String messageId;

        /** Internal userId of the user that sent the simple message. */
        @SerializedName(value = "SenderInternalUserId")
        protected String senderInternalUserId;

        /** Name of the user that sent the simple message. */
        @SerializedName(value = "SenderDisplayName")
        protected String senderDisplayName;

        /** Body of the message. */
        @SerializedName(value = "Body")
        protected String body;

        /**
         * Copies only the ids; the sender name and body are passed through the message constructor
         * instead.
         */
        protected void toSimpleMessage(SimpleMessage simpleMessage) {
            simpleMessage.setMessageId(messageId);
            simpleMessage.setSenderInternalUserId(senderInternalUserId);
            simpleMessage.setSenderMessageId(senderMessageId);
        }
    }

    /**
     * Interactive simple-message payload, which adds an avatar, button sets, an expiry, context
     * items and its own sent time.
     */
    private class InteractiveSimpleMessageUpdate extends SimpleMessageUpdate {

        /** Avatar asset id for the interactive simple message. */
        @SerializedName(value = "AvatarAssetId")
        protected String avatarAssetId;

        /** Button sets for the interactive simple message. */
        @SerializedName(value = "ButtonSets")
        protected List<ButtonSetUpdate> buttonSetList;

        /** Time when simple message has expired. */
        @SerializedName(value = "ExpiryTimeStamp")
        protected String expiryTimeStamp;

        /** Arbitrary data added to a simple message. */
        @SerializedName(value = "ContextItems")
        protected HashMap<String, String> contextItems;

        /** Time when the simple message was sent. */
        @SerializedName(value = "MsgSentTimeStamp")
        protected String msgSentTimeStamp;

        /**
         * Fills the message from the payload and then uses only the first button set whose
         * platform is "Mobile". With two actions it adds two buttons named Button1 and Button2 and
         * a description of both labels joined by "|", for example "Yes|No". With one action it
         * adds a single Button1 and sets no description. With more than two actions it sets only
         * the button set id and the interaction type.
         */
        protected void toIntareactiveSimpleMessage(InteractiveSimpleMessage interactiveSimpleMessage) {
            toSimpleMessage(interactiveSimpleMessage);
            interactiveSimpleMessage.setAvatarAssetId(avatarAssetId);
            interactiveSimpleMessage.setExpiryTimeStamp(expiryTimeStamp);
            interactiveSimpleMessage.setContextItems(contextItems);
            ButtonSetUpdate correctButtonSet = null;
            // The loop stops at the first match, so later Mobile sets are ignored.
            for(ButtonSetUpdate buttonSetUpdate : buttonSetList) {
                if("Mobile".equals(buttonSetUpdate.platform)) {
                    correctButtonSet = buttonSetUpdate;
                    break;
                }
            }

            if (correctButtonSet != null) {
                if(correctButtonSet.buttonActions != null) {

                    interactiveSimpleMessage.setButtonSetId(correctButtonSet.buttonSetId);
                    if (correctButtonSet.buttonActions.size() == 2) {
                        String firstButtonLabel = null;
                        String secondButtonLabel = null;

                        List<ButtonSetActionUpdate> buttonActions = correctButtonSet.buttonActions;
                        ButtonSetActionUpdate actionOne = buttonActions.get(0);
                        ButtonSetActionUpdate actionTwo = buttonActions.get(1);

                        // Buttons are added only when both action entries are non-null; otherwise
                        // the button set id is still kept but no buttons are added.
                        if (actionOne != null && actionTwo != null) {
                            firstButtonLabel = actionOne.label;
                            secondButtonLabel = actionTwo.label;

                            InteractiveSimpleMessage.NotificationButtonData firstButtonData = correctButtonSet.buttonActions.get(0).toNotificationButtonData(interactiveSimpleMessage);
                            // The action names come from the position in the list, not from
                            // anything in the payload.
                            firstButtonData.setUserActionNameForThisButtonClick("Button1");
                            InteractiveSimpleMessage.NotificationButtonData secondButtonData = correctButtonSet.buttonActions.get(1).toNotificationButtonData(interactiveSimpleMessage);
                            secondButtonData.setUserActionNameForThisButtonClick("Button2");
                            interactiveSimpleMessage.addNotificationButtonData(firstButtonData);
                            interactiveSimpleMessage.addNotificationButtonData(secondButtonData);

                            if (firstButtonLabel != null & secondButtonLabel != null) {
                                interactiveSimpleMessage.setButtonSetDescription(firstButtonLabel + "|" + secondButtonLabel);
                            } else {
                                interactiveSimpleMessage.setButtonSetDescription("");
                            }
                        }
                    } else if (correctButtonSet.buttonActions.size() == 1) {
                        InteractiveSimpleMessage.NotificationButtonData buttonData = correctButtonSet.buttonActions.get(0).toNotificationButtonData(interactiveSimpleMessage);
                        buttonData.setUserActionNameForThisButtonClick("Button1");
                        interactiveSimpleMessage.addNotificationButtonData(buttonData);
                    }

                }else {
                    interactiveSimpleMessage.setButtonSetDescription("");
                }

                interactiveSimpleMessage.setInteractionType(correctButtonSet.interactionType);
            }
        }

        /**
         * Copies every field into the public SimplePushMessage, including button sets for all
         * platforms and not only Mobile, each with its actions rebuilt as public objects. Button
         * sets and actions are created as inner instances of the new message and collected in
         * LinkedLists.
         */
        public SimplePushMessage toPublicAPI() {
            SimplePushMessage simplePushMessage = new SimplePushMessage();
            simplePushMessage.setAvatarAssetId(avatarAssetId);
            simplePushMessage.setSenderMessageId(senderMessageId);
            simplePushMessage.setBody(body);
            List<SimplePushMessage.ButtonSetUpdate> buttonSetPublicList = new LinkedList<>();
            for(ButtonSetUpdate buttonSet : buttonSetList) {
                SimplePushMessage.ButtonSetUpdate buttonSetPublic = simplePushMessage.new ButtonSetUpdate();
                buttonSetPublic.setButtonSetId(buttonSet.buttonSetId);
                buttonSetPublic.setInteractionType(buttonSet.interactionType);
                buttonSetPublic.setPlatform(buttonSet.platform);
                List<SimplePushMessage.ButtonSetActionUpdate> actionsPublic = new LinkedList<>();
                for (ButtonSetActionUpdate buttonSetActionUpdate : buttonSet.buttonActions) {
                    SimplePushMessage.ButtonSetActionUpdate buttonSetActionUpdatePublic = simplePushMessage.new ButtonSetActionUpdate();
                    buttonSetActionUpdatePublic.setActionType(buttonSetActionUpdate.actionType);
                    buttonSetActionUpdatePublic.setData(buttonSetActionUpdate.data);
                    buttonSetActionUpdatePublic.setLabel(buttonSetActionUpdate.label);
                    actionsPublic.add(buttonSetActionUpdatePublic);
                }
                buttonSetPublic.setButtonActions(actionsPublic);
                buttonSetPublicList.add(buttonSetPublic);
            }
            simplePushMessage.setButtonSetList(buttonSetPublicList);
            simplePushMessage.setContextItems(contextItems);
            simplePushMessage.setExpiryTimeStamp(expiryTimeStamp);
            simplePushMessage.setMessageId(messageId);
            simplePushMessage.setMsgSentTimeStamp(msgSentTimeStamp);
            simplePushMessage.setSenderDisplayName(senderDisplayName);
            simplePushMessage.setSenderInternalUserId(senderInternalUserId);
            return simplePushMessage;
        }
    }

    /**
     * One button set of an interactive message, for a single platform.
     */
    private class ButtonSetUpdate {
        /** ButtonSet ID */
        @SerializedName(value = "ButtonSetId")
        protected String buttonSetId;

        /** The interaction type of the button set. */
        @SerializedName(value = "InteractionType")
        protected String interactionType;

        /** The platform the button set is for. */
        @SerializedName(value = "Platform")
        protected String platform;

        /** Any actions associated with the button set. */
        @SerializedName(value = "ButtonSetActions")
        protected List<ButtonSetActionUpdate> buttonActions;
    }

    /**
     * One button in a set: its label, its response data and the type of that data.
     */
    private class ButtonSetActionUpdate {
        /** Type of data available in the Data parameter. */
        @SerializedName(value = "ActionType")
        protected String actionType;

        /** Reponse data for the button set action. */
        @SerializedName(value = "Data")
        protected String data;

        /** Label of the button. */
        @SerializedName(value = "Label")
        protected String label;

        /**
         * Builds button data bound to the given message, passing label, data and action type in
         * that order to the inner class constructor.
         */
        protected InteractiveSimpleMessage.NotificationButtonData toNotificationButtonData(InteractiveSimpleMessage interactiveSimpleMessage) {
            return interactiveSimpleMessage.new NotificationButtonData(label, data, actionType);
        }
    }

    /**
     * Payload of a state-change notification; the methods here look the message up by messageId.
     */
    private class MessageStateUpdate {

        @SerializedName("MessageId")
        protected String messageId;


        @SerializedName("UtcTimestamp")
        protected String utcTimestamp;
    }

    /**
     * Payload of a sent confirmation. getSentTimeStamp converts the string through the inherited
     * getTimestamp helper.
     */
    private class MessageSentUpdate extends NotificationExchangeUpdate {

        @SerializedName("MessageId")
        protected String messageId;

        @SerializedName("SentTimestamp")
        protected String sentTimeStamp;

        protected Long getSentTimeStamp() {
            return getTimestamp(this.sentTimeStamp);
        }
    }

    /**
     * Common base of group events. groupId is what locates the thread, through queryForGroupId.
     */
    private abstract class GroupUpdate {

        @SerializedName("GroupId")
        protected String groupId;
    }

    /**
     * Payload of a users-added event; every entry is checked against the thread's current
     * participants.
     */
    private class AddToGroupUpdate extends GroupUpdate {

        @SerializedName("NewParticipants")
        protected List<Participant> newParticipants;
    }

    /**
     * Payload of a user-removed event; the id is compared with the current user's internal id to
     * decide between deleting the thread and removing one participant.
     */
    private class RemoveFromGroupUpdate extends GroupUpdate {

        @SerializedName("InternalUserId")
        protected String internalUserId;
    }
}
