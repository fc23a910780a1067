/*
 * Shared base for message controllers. It holds the data access objects taken from the database
 * controller, creates and stores chat and group messages with their assets, keeps conversation
 * threads and participants in step with incoming data, and passes updates on to registered
 * listeners. Creating a message picks a send time no earlier than the latest stored message,
 * writes the message, and then writes its assets. New-message notification runs per conversation:
 * that conversation's own listeners run first, then the conversation thread listeners, and
 * together they decide whether the device notification is silent or regular. Conversation and
 * message notifications are skipped entirely while app chat is disabled in client settings.
 */
package com.client.sdk.android.internal.message;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.message.ChatMessage;
import com.client.sdk.android.core.message.ConversationThreadListener;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.message.MessageListener;
import com.client.sdk.android.core.message.SimplePushListener;
import com.client.sdk.android.core.message.SimplePushMessage;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.AssetDao;
import com.client.sdk.android.internal.database.ClientNotificationDao;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.message.ChatMessageDao;
import com.client.sdk.android.internal.database.message.ConversationThread;
import com.client.sdk.android.internal.database.message.ConversationThreadDao;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.GroupMessageDao;
import com.client.sdk.android.internal.database.message.Participant;
import com.client.sdk.android.internal.database.message.ParticipantDao;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.messaging.GroupParticipant;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.Listeners;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageControllerBase {

	private final Logger log = LoggerFactory.getLogger(MessageControllerBase.class);
	
	protected ServiceController serviceController;
	protected ConfigurationControllerInternal configurationController;
	protected ContactController contactController;
	protected AssetController assetController;
	protected ConversationThreadDao conversationThreadDao;
	protected ChatMessageDao chatMessageDao;
    protected GroupMessageDao groupMessageDao;
    protected ParticipantDao participantDao;
    protected ContactDao contactDao;
    protected ClientNotificationDao clientNotificationDao;
    protected AssetDao assetDao;
    protected Listeners<ConversationThreadListener> conversationThreadListeners;
    /**
     * Keyed by conversation id, so notifyMessagesUpdated only reaches the listeners registered for
     * the conversation a message belongs to.
     */
    protected HashMap<String, Listeners<MessageListener>> chatMessageListeners;
    protected Listeners<SimplePushListener> simplePushListeners;
    
	/**
	 * Each DAO is fetched once here and reused, so the database controller must already be able to
	 * supply them when a subclass is built. All listener collections start empty.
	 */
	protected MessageControllerBase(
			ServiceController serviceController,
			DatabaseController databaseController, 
			ConfigurationControllerInternal configurationController, 
			ContactController contactController,
			AssetController assetController
			) {
		this.serviceController = serviceController;
		this.configurationController = configurationController;
		this.contactController = contactController;
		this.assetController = assetController;
		
		conversationThreadDao = databaseController.getConversationThreadDao();
		chatMessageDao = databaseController.getChatMessageDao();
		groupMessageDao = databaseController.getGroupMessageDao();
		participantDao = databaseController.getParticipantDao();
		contactDao = databaseController.getContactDao();
		clientNotificationDao = databaseController.getClientNotificationDao();
		assetDao = databaseController.getAssetDao();
		
		conversationThreadListeners = new Listeners<ConversationThreadListener>();
		chatMessageListeners = new HashMap<String, Listeners<MessageListener>>();
        simplePushListeners = new Listeners<SimplePushListener>();
	}
	
	/**
	 * Changes only the in-memory conversation object; nothing here writes it to the database, so
	 * the caller has to save it afterwards.
	 */
	protected void updateConversationWithNewMessage(ConversationThread conversation, Long sentTimeStamp, String senderDisplayName, String body, boolean isSyncMessage) {
		//update the message count
		long messages;
		try {
			// Single conversations count chat messages and every other type counts group messages,
			// so the count tracks the table the type stores its messages in.
			if (ConversationThreadType.Single.equals(conversation.getType())) {
				messages = chatMessageDao.countOfConversation(conversation.getConversationId());
			}
			else {
				messages = groupMessageDao.countOfConversation(conversation.getConversationId());
			}
		}
		catch (SQLException e) {
			log.error("Error counting conversation messages.", e);
			// Fallback when counting fails: a stored count of 4 becomes 5, assuming the new
			// message is the only change.
			messages = conversation.getMessageCount() + 1;
		}
		conversation.setMessageCount(messages);
		//update the message details
		conversation.setMostRecentTimestamp(sentTimeStamp);
		// A null sender keeps the previous title, while the body is always replaced, even with
		// null.
		if (senderDisplayName != null) {
			conversation.setMostRecentTitle(senderDisplayName);
		}
		conversation.setMostRecentBody(body);
		// Sync messages never raise the new-message flag, and this method never clears it.
		if (!isSyncMessage) {
			conversation.setHasNewMessage(true);	
		}		
	}
	
	protected void notifyConversationThreadsUpdated(List<com.client.sdk.android.core.message.ConversationThread> added, List<com.client.sdk.android.core.message.ConversationThread> updated, List<com.client.sdk.android.core.message.ConversationThread> deleted) {
		// Null lists are swapped for empty ones, so listeners never receive null. Each listener
		// call is wrapped in its own try, so one failing listener does not stop the rest.
		if (configurationController.getClientSettings().isAppChatEnabled()) {
			if (added == null) {
				added = new ArrayList<com.client.sdk.android.core.message.ConversationThread>(0);
			}
			if (updated == null) {
				updated = new ArrayList<com.client.sdk.android.core.message.ConversationThread>(0);
			}
			if (deleted == null) {
				deleted = new ArrayList<com.client.sdk.android.core.message.ConversationThread>(0);
			}
			for (ConversationThreadListener listener : conversationThreadListeners) {
				if (listener != null) {
					try {
						listener.conversationsUpdated(added, updated, deleted);
					}
					catch (Throwable t) {
						log.warn("Error notifying listener of updated converstions", t);
					}
				}
			}
		}
	}
	
	/**
	 * Notifications are only raised for added messages; a call with nothing but updates reaches
	 * the listeners but never triggers a device notification.
	 */
	protected void notifyMessagesUpdated(List<? extends Message> added, List<? extends Message> updated) {
		if (configurationController.getClientSettings().isAppChatEnabled()) {
			HashMap<String, List<Message>> addedByConversation
				= groupMessages(added);
			HashMap<String, List<Message>> updatedByConversation
				= groupMessages(updated);
			
			//send out listeners listening to a specific conversation
			Set<String> conversationIds = new HashSet<String>(addedByConversation.keySet());
			conversationIds.addAll(updatedByConversation.keySet());
			for (String conversationId : conversationIds) {
				List<Message> gAdded = addedByConversation.get(conversationId);
				List<Message> gUpdated = updatedByConversation.get(conversationId);
				//Fix the empty lists here
				if (gAdded == null) {
					gAdded = new ArrayList<Message>(0);
				}
				if (gUpdated == null) {
					gUpdated = new ArrayList<Message>(0);
				}
				boolean silentNotification = false;
				Listeners<MessageListener> listeners = chatMessageListeners.get(conversationId);
				if (listeners != null) {
					for (MessageListener listener: listeners) {
						if (listener != null) {
							try {
								// If any conversation listener returns true, the device
								// notification for this conversation becomes silent; the other
								// listeners are still called.
								boolean handled = listener.messagesUpdated(gAdded, gUpdated);
								if (handled) {
									silentNotification = true;
								}
							}
							catch (Throwable t) {
								log.warn("Error notifying listener of updated messages", t);
							}
						}
					}	
				}
				for (ConversationThreadListener listener: conversationThreadListeners) {
					if (listener != null) {
						try {
							// Any conversation thread listener can also force a silent
							// notification. This check runs for each conversation id in the batch.
							boolean dontShow = listener.dontShowNewMessageNotification();
							if (dontShow) {
								silentNotification = true;
							}
						}
						catch (Throwable t) {
							log.warn("Error asking listener if we should show a message notification", t);
						}
					}
				}
				//either show a silent notification or a regular notification
				if (gAdded.size() > 0) {
                    //filter out messages from ourselves
                    List<Message> newMessages = new ArrayList<Message>(gAdded.size());
                    for (Message message : gAdded) {
                        // Messages the local user sent are dropped, so a batch made only of the
                        // user's own messages raises no notification at all.
                        if (!configurationController.getInternalUserId().equals(message.getSenderInternalUserId())) {
                            newMessages.add(message);
                        }
                    }
                    //if there's still messages left, we'll show a notification
                    if (newMessages.size() > 0) {
                        // A notification is raised once per conversation that still has new
                        // messages, so a batch spanning two conversations can trigger two.
                        if (silentNotification) {
                            configurationController.getClientNotificationController().silentNotification();
                        }
                        else {
                            // The result stays silent only if every remaining message is a
                            // ChatMessage flagged silent. For example, two silent chat messages
                            // give a silent notification, but one non-chat message in the list
                            // gives a regular one.
                            boolean allSilent = true;
                            for (Message message : newMessages) {
                                if (message instanceof ChatMessage) {
                                    ChatMessage chatMessage = (ChatMessage) message;
                                    if (!chatMessage.isSilentNotification()) {
                                        allSilent = false;
                                        break;
                                    }
                                }
                                else {
                                    allSilent = false;
                                    break;
                                }
                            }
                            if (!allSilent) {
                                configurationController.getClientNotificationController().messageNotification();
                            }
                            else {
                                configurationController.getClientNotificationController().silentNotification();
                            }
                        }
                    }

				}
			}
		}
	}

	/**
	 * A sendDate above zero is used as given; zero or less asks for a time computed from the clock
	 * and the conversation's latest chat message. The new message can always be forwarded and
	 * replied to, and its external ref starts out null.
	 */
	protected com.client.sdk.android.internal.database.message.ChatMessage createMessage(com.client.sdk.android.core.message.ConversationThread conversationThread, String message, List<Asset> assets,
                                                                       String senderInternalId, String senderExternalId, String senderAvatarId, HashMap<String, String> contextItems, Message.State initialState, long sendDate) throws DonkyException {
		
		String messageId = IdHelper.generateId();
		com.client.sdk.android.internal.database.message.ChatMessage chatMessage = new com.client.sdk.android.internal.database.message.ChatMessage(messageId);
		chatMessage.setConversationId(conversationThread.getConversationId());
        chatMessage.setSenderInternalUserId(senderInternalId);
		chatMessage.setSenderExternalUserId(senderExternalId);
        chatMessage.setAvatarAssetId(senderAvatarId);
		chatMessage.setBody(message);
		chatMessage.setState(initialState);
		chatMessage.setContextItems(contextItems);
        chatMessage.setExternalRef(null);
        chatMessage.setCanForward(true);
        chatMessage.setCanReply(true);
		try {
            if (sendDate <= 0) {

                // Keep the send time strictly after the latest message in the conversation.

                com.client.sdk.android.internal.database.message.ChatMessage previous = chatMessageDao.queryForLast(conversationThread.getConversationId());
                // Example: if the latest stored message was sent at 1000 and the clock reads 900,
                // the send time becomes 1001. If the latest was at 800, the clock value 900 is
                // kept.
                sendDate = new Date().getTime();
                if (previous != null) {
                    if (previous.getSentTimeStamp() != null && previous.getSentTimeStamp() > sendDate) {
                        // Add 1ms to the previous timestamp and use it instead.
                        sendDate = previous.getSentTimeStamp() + 1;
                    }
                }
            }
            chatMessage.setSentTimeStamp(sendDate);
			// The message row is written before its assets, because each asset stores this
			// message's id.
			chatMessageDao.create(chatMessage);
			// A failed asset write is logged and skipped, so the message can be returned with
			// fewer assets than it was given.
			createAssetsForMessage(chatMessage, assets);
			return chatMessage;
		} 
		catch (SQLException e) {
			log.error("Error saving new message to send", e);
			// Any database failure while saving the message is rethrown as the SDK's checked
			// exception, after it has been logged.
			throw new DonkyException(e);
		}
	}

	/**
	 * Group variant: it always derives the send time and never accepts one from the caller. The
	 * latest-message lookup includes event messages, so a new message also sorts after the
	 * conversation's events.
	 */
	protected GroupMessage createMessage(com.client.sdk.android.core.message.ConversationThread conversationThread, String message, List<Asset> assets, 
			String senderInternalId,
			Message.State initialState) throws DonkyException {
		
		String messageId = IdHelper.generateId();
		GroupMessage groupMessage = new GroupMessage(messageId, GroupType.GroupMessage);
		groupMessage.setConversationId(conversationThread.getConversationId());
		groupMessage.setSenderInternalUserId(senderInternalId);
		groupMessage.setBody(message);
		groupMessage.setState(initialState);
		try {
            // Keep the send time strictly after the latest message in the conversation.

            GroupMessage previous = groupMessageDao.queryForLastIncludingEvents(conversationThread.getConversationId());
            long sendDate = new Date().getTime();
            if (previous != null) {
                if (previous.getSentTimeStamp() != null && previous.getSentTimeStamp() > sendDate) {
                    // Add 1ms to the previous timestamp and use it instead.
                    sendDate = previous.getSentTimeStamp() + 1;
                }
            }
            groupMessage.setSentTimeStamp(sendDate);
			groupMessageDao.create(groupMessage);
			createAssetsForMessage(groupMessage, assets);
			return groupMessage;
		} 
		catch (SQLException e) {
			log.error("Error saving new message to send", e);
			throw new DonkyException(e);
		}
	}

    /**
     * Removes stored participants that are missing from the list, then saves each one in the list.
     * If the delete fails, the additions still go ahead.
     */
    protected void syncParticipants(String conversationThreadId, List<GroupParticipant> participants) {
        List<String> internalIds = new ArrayList<String>(participants.size());
        for (GroupParticipant participant : participants) {
            internalIds.add(participant.getInternalUserId());
        }
        try {
            //delete participants no longer in conversation
            participantDao.deleteParticipantsNotInConversation(conversationThreadId, internalIds);
        } catch (SQLException e) {
            log.error("Error deleting participants not in conversation", e);
        }

        //save to database as needed
        for (GroupParticipant participant : participants) {
            createParticipant(conversationThreadId, participant.getInternalUserId(), participant.getName());
        }
    }

    /**
     * Adds the participant row only when it is missing, so running this again for the same pair
     * creates no duplicate. The contact's display name is always written, even when the
     * participant already existed. Any failure is logged and swallowed.
     */
    protected void createParticipant(String conversationThreadId, String internalUserId, String displayName) {
        try {
            //see if this participant was already saved
            Participant existingParticipant = participantDao.queryForConversationAndContact(conversationThreadId, internalUserId);
            if (existingParticipant == null) {
                Participant newParticipant = new Participant(conversationThreadId, internalUserId);
                participantDao.create(newParticipant);
            }
            //update or create contact so that we can look up the display name later if we need it
            Contact contact = contactDao.queryForId(internalUserId);
            if (contact == null) {
                contact = new Contact(internalUserId);
            }
            contact.setDisplayName(displayName);
            contactDao.createOrUpdate(contact);
        } catch (Exception e) {
            log.error("Error saving participant");
        }
    }

	/**
	 * A null current state or a null new state leaves both the object and the database untouched.
	 * The row is written only when the state actually moves up.
	 */
	protected void updateMessageState(com.client.sdk.android.internal.database.message.ChatMessage chatMessage, Message.State newSentStatus) {
		try {
			//only actually update if we're going up in state (not going from it being read to it being sent to the server, for instance)
			if (chatMessage.getState() != null && newSentStatus != null) {
				if (newSentStatus.greaterThan(chatMessage.getState())) {
					chatMessage.setState(newSentStatus);
					chatMessageDao.update(chatMessage);
				}	
			}
		} 
		catch (SQLException e) {
			log.error("Error updating chat message sent status", e);
		}		
	}

    protected void updateMessageState(GroupMessage groupMessage, Message.State newSentStatus) {
        try {
            //only actually update if we're going up in state (not going from it being read to it being sent to the server, for instance)
            if (groupMessage.getState() != null && newSentStatus != null) {
                if (newSentStatus.greaterThan(groupMessage.getState())) {
                    groupMessage.setState(newSentStatus);
                    groupMessageDao.update(groupMessage);
                }
            }
        }
        catch (SQLException e) {
            log.error("Error updating chat message sent status", e);
        }
    }

    /**
     * contacts must hold at least one entry, because the first one decides the title. The creator
     * callback runs first, so any type or title it sets is then replaced by the lines that follow
     * it.
     */
    public com.client.sdk.android.core.message.ConversationThread createNewConversationThread(ConversationThreadType type, List<com.client.sdk.android.core.contacts.Contact> contacts,
        ConversationCreator conversationCreator, final String conversationTitle) throws DonkyException {
		try {
			String conversationId = IdHelper.generateId();
			ConversationThread conversationThread = new ConversationThread(conversationId);
			if (conversationCreator != null) {
				conversationCreator.setConversationDetails(conversationThread);	
			}
			conversationThread.setType(type);
			// A caller-supplied title is used only when the first contact is standard; otherwise
			// that contact's display name becomes the title, as it does when no title is given.
			if (contacts.get(0).isStandard() && conversationTitle != null) {
				conversationThread.setMostRecentTitle(conversationTitle);
			}
			else {
				conversationThread.setMostRecentTitle(contacts.get(0).getDisplayName());
			}
			conversationThreadDao.create(conversationThread);
			for (com.client.sdk.android.core.contacts.Contact contact : contacts) {
				Participant p = new Participant(conversationId, contact.getInternalId());
				participantDao.create(p);
			}
			//add ourselves as well
			Participant p = new Participant(conversationId, configurationController.getInternalUserId());
			participantDao.create(p);
			return conversationThread.toAPI();
		}
		catch (SQLException e) {
			log.error("Error creating new conversation", e);
			throw new DonkyException(e);
		}
	}
	
	/**
	 * Returns null if the insert fails, so callers must allow for a missing asset. The asset is
	 * tied to the message only through the message id.
	 */
	protected com.client.sdk.android.internal.database.Asset createAssetForMessage(com.client.sdk.android.internal.database.message.Message<?> message, Asset asset) {
		com.client.sdk.android.internal.database.Asset dbAsset = new com.client.sdk.android.internal.database.Asset(asset.getInternalAssetId(), 
				asset.getExternalAssetId(), asset.getMimeType());						
		dbAsset.setMessageId(message.getMessageId());
		dbAsset.setName(asset.getName());
		try {
			assetDao.create(dbAsset);
		}
		catch (SQLException ex) {
			log.error("Error saving asset for message to send", ex);
			dbAsset = null;
		}
		return dbAsset;
	}

	private void createAssetsForMessage(com.client.sdk.android.internal.database.message.Message<?> message, List<Asset> assets) {
		if (assets != null) {
			for (Asset asset : assets) {
				createAssetForMessage(message, asset);
			}
		}
	}
	
	/**
	 * Keeps the input order within each conversation. A null list gives an empty map, which leads
	 * notifyMessagesUpdated to notify nobody.
	 */
	private HashMap<String, List<Message>> groupMessages(List<? extends Message> chatMessages) {
		HashMap<String, List<Message>> grouped = new HashMap<String, List<Message>>();
		if (chatMessages != null) {
			for (Message chatMessage : chatMessages) {
				String conversationId = chatMessage.getConversationId();
				List<Message> gAdded = grouped.get(conversationId);
				if (gAdded == null) {
					gAdded = new LinkedList<Message>();
					grouped.put(conversationId, gAdded);
				}
				gAdded.add(chatMessage);
			}
		}
		return grouped;
	}

    /**
     * Unlike the chat notifications, this runs whether or not app chat is enabled, and it does not
     * guard each listener call with a try.
     */
    protected void notifySimplePushMessageReceived(List<SimplePushMessage> simplePushMessages) {
        for (SimplePushListener listener : simplePushListeners) {
            listener.simplePushMessagesReceived(simplePushMessages);
        }
    }

}
