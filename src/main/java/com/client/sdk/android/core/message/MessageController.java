package com.client.sdk.android.core.message;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.User;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.message.Participant;
import com.client.sdk.android.internal.message.MessageControllerBase;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.RequestWithAssets;
import com.client.sdk.android.internal.service.internal.messaging.RequestWithInternalParticipants;
import com.client.sdk.android.internal.service.internal.messaging.SendMessageRequest;
import com.client.sdk.android.internal.service.internal.messaging.SendToGroupRequest;
import com.client.sdk.android.internal.utils.DonkyListener;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.Listeners;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The messaging controller handles messaging functionality within the SDK.
 *
 */
public class MessageController extends MessageControllerBase {

	private final Logger log = LoggerFactory.getLogger(MessageController.class);


	protected MessageController(ServiceController serviceController, DatabaseController databaseController,
			ConfigurationControllerInternal configurationController, ContactController contactController,
			AssetController assetController) {
		super(serviceController, databaseController, configurationController, contactController, assetController);
	}

	/**
	 * Get the iterator for the displayable conversations.
	 * 
	 * @return Conversation iterator.
	 * @param filter The filter for the conversations.
	 * @throws DonkyException If there is an error reading the conversations.
	 */
	public ConversationCursorIterator getConversationsForDisplay(String filter) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Retrieving all conversations for display");
			}
			checkMessagingEnabled();
			return conversationThreadDao.getConversationsForDisplay(filter, this);
		} catch (SQLException e) {
			log.error("Error retrieving all conversations for display", e);
			throw new DonkyException(e);
		}
	}


	/**
	 * Mark a particular conversation thread as being read. This will change the {@link ConversationThread#isHasNewMessage()}
	 * to false and, for a one to one conversation, marks any received messages as read.
	 * 
	 * @param conversationThread The conversation thread to mark as read.
	 * @throws DonkyException If there is an error reading or updating the database.
	 */
	public void markAsRead(ConversationThread conversationThread) throws DonkyException {

		// Check we're in a state we can carry on
		DonkyController.checkSDKState();

		try {
			if (log.isDebugEnabled()) {
				log.debug("Marking conversation as read with ID: " + conversationThread.getConversationId());
			}
			checkMessagingEnabled();
			com.client.sdk.android.internal.database.message.ConversationThread dbThread =
					conversationThreadDao.queryForId(conversationThread.getConversationId());
			if (dbThread != null) {
				dbThread.setHasNewMessage(false);
				conversationThreadDao.update(dbThread);
				conversationThread.setHasNewMessage(false);
				configurationController.getClientNotificationController().messagesRead();

				// Look for any messages we haven't marked as read
				if (ConversationThreadType.Single.equals(dbThread.getType())) {
					List<com.client.sdk.android.internal.database.message.ChatMessage> chatMessages = chatMessageDao.queryForUnread(conversationThread.getConversationId());
					if (chatMessages != null && chatMessages.size() > 0) {
						List<ClientNotification> clientNotifications = new ArrayList<ClientNotification>(chatMessages.size());
						for (com.client.sdk.android.internal.database.message.ChatMessage chatMessage : chatMessages) {
							if (!configurationController.getUser().getInternalId().equals(chatMessage.getSenderInternalUserId())) {
								ClientNotification clientNotification = ClientNotification.forMessageRead(chatMessage);
								clientNotificationDao.create(clientNotification);
								clientNotifications.add(clientNotification);
								chatMessage.setState(Message.State.Read);
								chatMessageDao.update(chatMessage);
							}
						}
						// The notification exchange runs once after all receipts are queued, and
						// also when all the unread messages were the user's own.
						serviceController.notificationExchange(false, null);
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("No conversation for ID: " + conversationThread.getConversationId());
				}
			}
		} catch (SQLException e) {
			log.error("Error marking a conversation as read", e);
			throw new DonkyException(e);
		}
	}


	/**
	 * Get a specific conversation thread by providing its unique conversation ID.
	 * 
	 * @param conversationId The individual conversation ID
	 * @return The conversation thread or null if that conversation thread does not exist.
	 * @throws DonkyException If there is an error reading the conversations.
	 */
	public ConversationThread getConversation(String conversationId) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting conversation for ID: " + conversationId);
			}
			checkMessagingEnabled();
			ConversationThread conversation = null;
			com.client.sdk.android.internal.database.message.ConversationThread dbThread =
					conversationThreadDao.queryForId(conversationId);
			if (dbThread != null) {
				conversation = dbThread.toAPI();
				String latestUserId = null;
				// For one-to-one threads, the avatar comes from the last sender other than the
				// user. If nobody else has sent yet, it comes from the first participant who is
				// not the user.
				if (ConversationThreadType.Single.equals(dbThread.getType())) {
					com.client.sdk.android.internal.database.message.ChatMessage chatMessage = chatMessageDao.queryForLastRecieved(dbThread.getConversationId(), 
							configurationController.getInternalUserId());
					if (chatMessage != null && chatMessage.getSenderInternalUserId() != null) {
						latestUserId = chatMessage.getSenderInternalUserId();
					} else {
						List<Participant> participants = participantDao.queryForConversation(dbThread.getConversationId());
						if (participants != null) {
							String userId = configurationController.getInternalUserId();
							for (Participant participant : participants) {
								if (!userId.equals(participant.getContactInternalId())) {
									latestUserId = participant.getContactInternalId();
									break;
								}
							}
						}
					}
				} else {
					com.client.sdk.android.internal.database.message.GroupMessage chatMessage = groupMessageDao.queryForLast(dbThread.getConversationId());
					if (chatMessage != null && chatMessage.getSenderInternalUserId() != null) {
						latestUserId = chatMessage.getSenderInternalUserId();
					}
				}
				if (latestUserId != null) {
					Participant participant = participantDao.queryForConversationAndContact(dbThread.getConversationId(), latestUserId);
					if (participant != null) {
						Contact contact = null;
						try {
							contact = contactDao.queryForId(participant.getContactInternalId());
						} catch (Throwable e) {
							// No avatar if the contact cannot be read
						}
						if (contact != null) {
							conversation.setMostRecentAvatarAssetId(contact.getAvatarId());
						}
					}
				}
				// Group threads also collect every participant avatar that is not empty; the list
				// stays unset when there are none.
				if (ConversationThreadType.Group.equals(conversation.getType())) {
					Participants participants = getParticipants(conversation);
					if (participants != null) {
						List<com.client.sdk.android.core.contacts.Contact> contacts = participants.getContacts();
						if (contacts != null && contacts.size() > 0) {
							List<String> avatars = new ArrayList<String>(contacts.size());
							for (com.client.sdk.android.core.contacts.Contact contact : contacts) {
								if (!TextUtils.isEmpty(contact.getAvatarId())) {
									avatars.add(contact.getAvatarId());
								}
							}
							if (avatars.size() > 0) {
								conversation.setGroupParticipantAvatarAssetIds(avatars);
							}
						}
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("No conversation with ID: " + conversationId);
				}
			}
			return conversation;
		} catch (SQLException e) {
			log.error("Error retrieving a conversation for ID: " + conversationId, e);
			throw new DonkyException("Error retrieving conversation", e);
		}
	}

	/**
	 * Delete a conversation by providing its conversation ID.
	 * 
	 * @param conversationId The individual conversation ID
	 * @param sendClientNotification Whether to remove the user from a group conversation on the server
	 * @throws DonkyException If there is an error deleting the conversation.
	 */
	public void deleteConversation(String conversationId, boolean sendClientNotification) throws DonkyException {

		// Check we're in a state we can carry on
		DonkyController.checkSDKState();

		try {
			if (log.isDebugEnabled()) {
				log.debug("Deleting conversation with ID: " + conversationId);
			}
			checkMessagingEnabled();
			com.client.sdk.android.internal.database.message.ConversationThread dbThread =
					conversationThreadDao.queryForId(conversationId);
			if (dbThread == null) {
				if (log.isDebugEnabled()) {
					log.debug("No conversation with ID: " + conversationId);
				}
			} else {
				// Cached attachment files are cleared before the message rows are deleted, because
				// the clearing reads those rows.
				if (ConversationThreadType.Single.equals(dbThread.getType())) {
					assetController.clearCacheForChatMessages(chatMessageDao.getMessages(conversationId));
					chatMessageDao.deleteMessagesForConversation(conversationId);
				} else {
					assetController.clearCacheForGroupChatMessages(groupMessageDao.getMessages(conversationId));
					groupMessageDao.deleteMessagesForConversation(conversationId);
					// The server removal happens before the local rows are deleted, and a failure
					// there stops the local delete.
					if(sendClientNotification){
						removeFromGroup(dbThread.toAPI());
					}
				}
				// Participants are deleted before the thread row, in both branches.
				participantDao.deleteParticipantsForConversation(conversationId);
				conversationThreadDao.deleteById(conversationId);
			}
		} catch (SQLException e) {
			log.error("Error deleting the conversation with ID: " + conversationId, e);
			throw new DonkyException("Error deleting conversation", e);
		}
	}

	/**
	 * Get the iterator for the chat messages in a conversation. 
	 * 
	 * @return Message iterator.
	 * @param conversationThread The conversation thread to filter messages on
	 * @throws DonkyException If there is an error reading the messages.
	 */
	public ChatMessageCursorIterator getChatMessages(ConversationThread conversationThread) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Retrieving all chat messages in conversation for display");
			}
			checkMessagingEnabled();
			if (conversationThread == null || conversationThread.getConversationId() == null || 
					!ConversationThreadType.Single.equals(conversationThread.getType())) {
				throw new DonkyException("Invalid conversation thread");
			}
			return chatMessageDao.getMessages(conversationThread.getConversationId());
		} catch (SQLException e) {
			log.error("Error retrieving all chat messages in conversation for display", e);
			throw new DonkyException(e);
		}
	}

	/**
	 * Get the iterator for the group messages in a conversation.
	 * 
	 * @return Message iterator.
	 * @param conversationThread The conversation thread to filter messages on
	 * @throws DonkyException If there is an error reading the messages.
	 */
	public GroupMessageCursorIterator getGroupMessages(ConversationThread conversationThread) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Retrieving all group messages in conversation for display");
			}
			checkMessagingEnabled();
			if (conversationThread == null || conversationThread.getConversationId() == null || 
					!ConversationThreadType.Group.equals(conversationThread.getType())) {
				throw new DonkyException("Invalid conversation thread");
			}
			return groupMessageDao.getMessages(conversationThread.getConversationId());
		} catch (SQLException e) {
			log.error("Error retrieving all group messages in conversation for display", e);
			throw new DonkyException(e);
		}
	}

	/**
	 * Check if a reply is possible to a conversation thread. A reply is not possible when the SDK cannot run,
	 * when messages are on hold or when the last received chat message does not allow replies.
	 * 
	 * @param conversationThread The conversation thread to check.
	 * @return Whether a reply is possible.
	 * @throws DonkyException If there is an error reading the database.
	 */
	public boolean canReply(ConversationThread conversationThread) throws DonkyException {
		// A reply is possible only when the SDK can run and messages are not on hold. Group
		// threads and null threads are then always allowed. A one-to-one thread follows the last
		// received message's canReply flag, and a thread with nothing received is allowed.
		boolean canReply = false;

		// Check the state
		DonkyClient.State state = DonkyClient.getState();
		if (state.canRun() && !configurationController.isHoldMessages()) {
			if (conversationThread == null || conversationThread.getConversationId() == null || 
					ConversationThreadType.Group.equals(conversationThread.getType())) {
				// Group thread
				canReply = true;
			} else {
				try {
					String uId = configurationController.getInternalUserId();
					com.client.sdk.android.internal.database.message.ChatMessage m = chatMessageDao.queryForLastRecieved(conversationThread.getConversationId(), uId);
					if (m == null) {
						canReply = true;
					} else {
						canReply = m.isCanReply();
					}
				} catch (SQLException e) {
					log.error("Error loading last chat message to check for can reply.", e);
					throw new DonkyException("Error loading last chat message to check for can reply.", e);
				}
			}
		}
		return canReply;
	}

	/**
	 * Start a new conversation with a contact and some attachments
	 * (e.g. photos).
	 * <p>
	 * Attachments will be uploaded if possible and then messages will be sent to the other user. There is a 
	 * limit to the maximum attachments per message so any attachments exceeding this limit will cause a
	 * {@link DonkyException}.
	 * 
	 * @param recipient The recipient contact for the conversation.
	 * @param message The message to send.
	 * @param attachments The attachments to upload.
	 * @return The new conversation thread object.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public ConversationThread sendMessageWithAttachments(com.client.sdk.android.core.contacts.Contact recipient, String message, List<File> attachments) throws DonkyException {
		List<com.client.sdk.android.core.contacts.Contact> recipients = new ArrayList<com.client.sdk.android.core.contacts.Contact>(1);
		recipients.add(recipient);
		return sendMessageWithAttachments(recipients, message, attachments);
	}

	/**
	 * Start a new conversation with a contact.
	 * 
	 * @param recipient The recipient contact for the conversation.
	 * @param message The message to send.
	 * @param attachmentAssets The assets to send with this message.
	 * @return The new conversation thread object.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public ConversationThread sendMessage(com.client.sdk.android.core.contacts.Contact recipient, String message, List<Asset> attachmentAssets) throws DonkyException {
		List<com.client.sdk.android.core.contacts.Contact> recipients = new ArrayList<com.client.sdk.android.core.contacts.Contact>(1);
		recipients.add(recipient);
		return sendMessage(recipients, message, attachmentAssets);
	}

	/**
	 * Start a new conversation with a number of contacts and some attachments
	 * (e.g. photos).
	 * <p>
	 * A single recipient will create a simple one-to-one conversation. Multiple
	 * recipients will create a group conversation.
	 * <p>
	 * Attachments will be uploaded if possible and then messages will be sent to the other user. There is a 
	 * limit to the maximum attachments per message so any attachments exceeding this limit will cause a
	 * {@link DonkyException}.
	 * 
	 * @param recipients The recipients for the conversation. At least one is required.
	 * @param message The message to send.
	 * @param attachments The attachments to upload.
	 * @return The new conversation thread object.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public ConversationThread sendMessageWithAttachments(List<com.client.sdk.android.core.contacts.Contact> recipients, String message, List<File> attachments) throws DonkyException {

		ConversationThread conversationThread = null;

		// A null or empty attachment list takes the plain send path with an empty asset list.
		if (attachments == null || attachments.size() == 0) {
			conversationThread = sendMessage(recipients, message, new ArrayList<Asset>(0));
		} else {
			// Copy the list of contacts as we'll use them asynchronously
			List<com.client.sdk.android.core.contacts.Contact> localRecipients = new ArrayList<com.client.sdk.android.core.contacts.Contact>(recipients);
			// Validates the send and creates the thread before any upload begins, so the thread is
			// returned at once while uploads continue asynchronously.
			conversationThread = checkForSendMessageAndCreateNewConversationThread(localRecipients, attachments);
			sendMessageWithAttachments(conversationThread, message, attachments);
		}
		return conversationThread;
	}

	/**
	 * Start a new conversation with a number of contacts.
	 * <p>
	 * A single recipient will create a simple one-to-one conversation. Multiple recipients will create a group
	 * conversation.
	 * 
	 * @param recipients The recipients for the conversation. At least one is required.
	 * @param message The message to send.
	 * @param attachmentAssets The assets to send with this message.
	 * @return The new conversation thread object.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public ConversationThread sendMessage(List<com.client.sdk.android.core.contacts.Contact> recipients, String message, List<Asset> attachmentAssets) throws DonkyException {

		// Copy the list of contacts as we'll use them asynchronously
		List<com.client.sdk.android.core.contacts.Contact> localRecipients = new ArrayList<com.client.sdk.android.core.contacts.Contact>(recipients);
		ConversationThread conversationThread = checkForSendMessageAndCreateNewConversationThread(localRecipients, attachmentAssets);
		if (ConversationThreadType.Single.equals(conversationThread.getType())) {
			sendMessageAndNotifyOfNewConversation(conversationThread, message, attachmentAssets);
			// A Single thread has exactly one recipient, so index 0 is that recipient.
			com.client.sdk.android.core.contacts.Contact contact = localRecipients.get(0);
			// If the recipient has no avatar, the contact is fetched from the server and listeners
			// are told the thread changed; failures are ignored because the message has already
			// been sent.
			if (TextUtils.isEmpty(contact.getAvatarId())) {
				// try and update the remote contact
				serviceController.getContact(contact.getExternalId(), new ServiceController.DonkyServiceListener() {

					@Override
					public void success() {
						List<ConversationThread> updatedC = new ArrayList<ConversationThread>(1);
						updatedC.add(conversationThread);
						notifyConversationThreadsUpdated(null, updatedC, null);
					}

					@Override
					public void serviceError(List<ValidationFailure> validationFailures) {
						// Ignore
					}

					@Override
					public void error(DonkyException exception) {
						// Ignore
					}
				});
			}
		} else {
			com.client.sdk.android.internal.database.message.GroupMessage groupMessage = null;

			// addLocalGroupMessage reports database errors by returning null, not by throwing, so
			// this catch does not cover the failure that its code seems to expect.
			try {
				groupMessage = addLocalGroupMessage(conversationThread, message, attachmentAssets);
			} catch (DonkyException e) {
				return conversationThread;
			}

			// Notify our thread listeners...
			List<ConversationThread> addedConversations = new ArrayList<ConversationThread>(1);
			addedConversations.add(conversationThread);
			notifyConversationThreadsUpdated(addedConversations, null, null);

			// ... then create the group and send the message
			CreateGroupRequest request = new CreateGroupRequest(configurationController);
			for (com.client.sdk.android.core.contacts.Contact contact : localRecipients) {
				if (contact != null) {
					request.addParticipant(contact.getExternalId());
				}
			}
			// The current user is always added as a participant of the new group.
			request.addParticipant(configurationController.getExternalUserId());

			final com.client.sdk.android.internal.database.message.GroupMessage finalGroupMessage = groupMessage;
			serviceController.createGroup(request, new ServiceController.CreateGroupListener() {

				@Override
				public void success(CreateGroupResponse result) {
					try {
						// Store the new group id, then send the message
						storeNewGroup(conversationThread, result);

						try {
							sendMessage(conversationThread, finalGroupMessage.toAPI());
						} catch (DonkyException e) {
							updateGroupMessageAsFailure(finalGroupMessage, e);
							DonkyController.getInstance().notifyErrorListeners(new OnError(e));
						}
					} catch (SQLException e) {
						updateGroupMessageAsFailure(finalGroupMessage, e);
						DonkyController.getInstance().notifyErrorListeners(new OnError(e));
					}
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					updateGroupMessageAsFailure(finalGroupMessage, null);
				}

				@Override
				public void error(DonkyException exception) {
					updateGroupMessageAsFailure(finalGroupMessage, exception);
				}
			});
		}
		return conversationThread;
	}

	/**
	 * Reply to a conversation with a message and some attachments. Attachments will be uploaded
	 * if possible and then messages will be sent to the other user. There is a limit to the maximum attachments per
	 * message so any attachments exceeding this limit will cause a {@link DonkyException}.
	 * 
	 * @param conversationThread The conversation for the reply.
	 * @param message The message to send.
	 * @param attachments The attachments to upload.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public void sendMessageWithAttachments(ConversationThread conversationThread, String message, List<File> attachments) throws DonkyException {

		if (attachments == null || attachments.size() == 0) {
			sendMessage(conversationThread, message, new ArrayList<Asset>(0));
		} else {
			checkForSendMessage(attachments);
			// Create the local message and then upload but set it to NotSent
			List<File> localAttachments = new ArrayList<File>(attachments);
			com.client.sdk.android.internal.database.message.Message<?> dbMessage = null;
			if (ConversationThreadType.Single.equals(conversationThread.getType())) {
				User user = configurationController.getUser();
				HashMap<String, String> contextItems = getContextItemsFromLastMessage(conversationThread);
				com.client.sdk.android.internal.database.message.ChatMessage chatMessage = createMessage(conversationThread, message, null,
						user.getInternalId(), user.getExternalId(), user.getAvatarId(), contextItems, 
						Message.State.NotSent, 0);
				dbMessage = chatMessage;
			} else {
				com.client.sdk.android.internal.database.message.GroupMessage groupMessage = addLocalGroupMessage(conversationThread, message, null);
				dbMessage = groupMessage;
			}

			// Now upload the attachments
			doUploadAssetsAndSendMessage(conversationThread, dbMessage, localAttachments);
		}
	}

	/**
	 * Reply to a conversation with a message and some attachments. There is a limit to the maximum attachments per
	 * message so any attachments exceeding this limit will cause a {@link DonkyException}.
	 * 
	 * @param conversationThread The conversation for the reply.
	 * @param message The message to send.
	 * @param attachmentAssets The attachments to send.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public void sendMessage(ConversationThread conversationThread, String message, List<Asset> attachmentAssets) throws DonkyException {
		checkForSendMessage(attachmentAssets);
		checkCanReply(conversationThread);
		if (log.isDebugEnabled()) {
			log.debug("Sending a message to an existing conversation");
		}
		sendMessage(conversationThread, message, attachmentAssets, true);
	}

	/**
	 * Add a number of contacts to a conversation and send a message to it.
	 * <p>
	 * Attachments will be uploaded if possible and then messages will be sent to the other user. There is a 
	 * limit to the maximum attachments per message so any attachments exceeding this limit will cause a
	 * {@link DonkyException}.
	 * 
	 * @param conversationThread The conversation to send a message to.
	 * @param additionalContacts The new contacts to add to the conversation.
	 * @param message The message to send.
	 * @param attachments The attachments to upload.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public void sendMessageWithAttachments(ConversationThread conversationThread, List<com.client.sdk.android.core.contacts.Contact> additionalContacts, String message, List<File> attachments) throws DonkyException {

		if (attachments == null || attachments.size() == 0) {
			sendMessage(conversationThread, additionalContacts, message, new ArrayList<Asset>(0));
		} else {
			// The File list is checked against the attachment limit in the same way as asset
			// lists.
			checkForSendMessage(attachments);
			checkCanReply(conversationThread);

			if (conversationThread == null || !ConversationThreadType.Group.equals(conversationThread.getType())) {
				if (log.isWarnEnabled()) {
					log.warn("Can only add contacts to a group conversation");
				}
				throw new DonkyException("Can noly add contacts to a group conversation");
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Sending a message to an existing conversation with attachments");
				}
				// Copy the list of contacts as we'll use them asynchronously
				final ArrayList<com.client.sdk.android.core.contacts.Contact> localAdditionalContacts = new ArrayList<com.client.sdk.android.core.contacts.Contact>(additionalContacts);
				List<File> localAttachments = new ArrayList<File>(attachments);

				// addLocalGroupMessage may return null, so the callbacks below depend on the local
				// insert having succeeded.
				final com.client.sdk.android.internal.database.message.GroupMessage groupMessage = addLocalGroupMessage(conversationThread, message, null);

				addToGroup(conversationThread, localAdditionalContacts, 
						new ServiceController.AddToGroupListener() {

					@Override
					public void success(AddToGroupResponse result) {
						// We got the response, now sync and send attachments
						syncParticipants(conversationThread.getConversationId(), 
								result.getParticipants());
						// Uploads start only after the server has accepted the new participants.
						doUploadAssetsAndSendMessage(conversationThread, groupMessage, localAttachments);
					}

					@Override
					public void serviceError(List<ValidationFailure> validationFailures) {
						updateGroupMessageAsFailure(groupMessage, null);
					}

					@Override
					public void error(DonkyException exception) {
						updateGroupMessageAsFailure(groupMessage, exception);
					}
				});
			}
		}
	}

	/**
	 * Add a number of contacts to a conversation and send a message to it.
	 * 
	 * @param conversationThread The conversation to send a message to.
	 * @param additionalContacts The new contacts to add to the conversation.
	 * @param message The message to send.
	 * @param attachmentAssets The assets to send with this message.
	 * @throws DonkyException If there is a problem accessing the database or too many attachments are attempted.
	 */
	public void sendMessage(ConversationThread conversationThread, List<com.client.sdk.android.core.contacts.Contact> additionalContacts, String message, List<Asset> attachmentAssets) throws DonkyException {
		checkForSendMessage(attachmentAssets);
		checkCanReply(conversationThread);

		if (conversationThread == null || !ConversationThreadType.Group.equals(conversationThread.getType())) {
			if (log.isWarnEnabled()) {
				log.warn("Can only add contacts to a group conversation");
			}
			throw new DonkyException("Can noly add contacts to a group conversation");
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Sending a message to an existing conversation");
			}
			// Copy the list of contacts as we'll use them asynchronously
			final ArrayList<com.client.sdk.android.core.contacts.Contact> localAdditionalContacts = new ArrayList<com.client.sdk.android.core.contacts.Contact>(additionalContacts);

			// Create the message and then add the participants and then send
			com.client.sdk.android.internal.database.message.GroupMessage groupMessage = null;
			try {
				groupMessage = addLocalGroupMessage(conversationThread, message, attachmentAssets);
			} catch (DonkyException e) {
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				return;
			}

			final com.client.sdk.android.internal.database.message.GroupMessage finalGroupMessage = groupMessage;
			addToGroup(conversationThread, localAdditionalContacts, 
					new ServiceController.AddToGroupListener() {

				@Override
				public void success(AddToGroupResponse result) {
					try {
						// We got the response, now sync and send messages
						syncParticipants(conversationThread.getConversationId(), 
								result.getParticipants());
						// After the new participants are synced, the triggering message is sent
						// first, then any other unsent messages in the conversation are retried,
						// skipping that one by message id.
						sendMessage(conversationThread, finalGroupMessage.toAPI());

						try {
							List<com.client.sdk.android.internal.database.message.GroupMessage> unsentMessages =
									groupMessageDao.queryForUnsent(conversationThread.getConversationId());
							for (com.client.sdk.android.internal.database.message.GroupMessage unsent : unsentMessages) {
								if (!finalGroupMessage.getMessageId().equals(unsent.getMessageId())) {
									sendMessage(conversationThread, unsent.toAPI());
								}
							}
						} catch (SQLException e) {
							log.error("Error getting all unsent messages for a new group conversation.", e);
						}
					} catch (DonkyException e) {
						updateGroupMessageAsFailure(finalGroupMessage, e);
						DonkyController.getInstance().notifyErrorListeners(new OnError(e));
					}
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					updateGroupMessageAsFailure(finalGroupMessage, null);
				}

				@Override
				public void error(DonkyException exception) {
					updateGroupMessageAsFailure(finalGroupMessage, exception);
				}
			});
		}
	}

	/**
	 * Remove the logged in user from a group conversation on the server.
	 * 
	 * @param conversationThread The conversation to remove the user from.
	 * @throws DonkyException If there is a problem accessing the database.
	 */
	public void removeFromGroup(ConversationThread conversationThread) throws DonkyException {

		// Check we're in a state we can carry on
		DonkyController.checkSDKState();

		if (configurationController.isHoldMessages()) {
			throw new DonkyMessageRateException("Message rate max exceeded");
		}
		checkMessagingEnabled();

		checkCanReply(conversationThread);

		if (conversationThread == null || !ConversationThreadType.Group.equals(conversationThread.getType())) {
			if (log.isWarnEnabled()) {
				log.warn("Can only remove from a group conversation");
			}
			throw new DonkyException("Can only remove from a group conversation");
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Removing user from a group conversation: " + conversationThread.getConversationId());
			}
			// Remove the user
			serviceController.removeUserFromGroup(conversationThread.getGroupId());
		}
	}

	/**
	 * Add a number of contacts to a group conversation.
	 * 
	 * @param conversationThread The conversation to add participants to.
	 * @param additionalContacts The additional contacts.
	 * @param listener The listener for the result. Note that the contacts will already be added to the conversation
	 * locally before the request is sent to the server.
	 * @throws DonkyException If there is a problem accessing the database.
	 */
	public void addToGroup(ConversationThread conversationThread, List<com.client.sdk.android.core.contacts.Contact> additionalContacts, ServiceController.AddToGroupListener listener) throws DonkyException {

		// Check we're in a state we can carry on
		DonkyController.checkSDKState();

		if (configurationController.isHoldMessages()) {
			throw new DonkyMessageRateException("Message rate max exceeded");
		}
		checkMessagingEnabled();

		checkCanReply(conversationThread);
		checkContactsCanBeAddedToGroup(additionalContacts);

		if (conversationThread == null || !ConversationThreadType.Group.equals(conversationThread.getType())) {
			if (log.isWarnEnabled()) {
				log.warn("Can only add contacts to a group conversation");
			}
			throw new DonkyException("Can only add contacts to a group conversation");
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Adding contacts to a group conversation: " + conversationThread.getConversationId());
			}
			// Copy the list of contacts as we'll use them asynchronously
			List<com.client.sdk.android.core.contacts.Contact> localAdditionalContacts = new ArrayList<com.client.sdk.android.core.contacts.Contact>(additionalContacts);

			// The request lists the existing participants plus any new ones. New contacts are
			// stored locally as participants before the server call and are not rolled back if it
			// fails.
			AddToGroupRequest request = new AddToGroupRequest(configurationController, conversationThread.getGroupId());
			addParticipants(conversationThread, null, request);
			for (com.client.sdk.android.core.contacts.Contact contact : localAdditionalContacts) {
				// Contacts that are null or have no internal id are skipped silently.
				if (contact != null && contact.getInternalId() != null) {
					createParticipant(conversationThread.getConversationId(), contact.getInternalId(), 
							contact.getDisplayName());
					request.addNewParticipant(contact.getExternalId());
				}
			}
			serviceController.addToGroup(request, listener);
		}
	}

	/**
	 * Get the conversation thread listeners to use internally.
	 * 
	 * @return The conversation thread listeners;
	 */
	public Listeners<ConversationThreadListener> getConversationThreadListeners() {
		return conversationThreadListeners;
	}

	/**
	 * Get the participants for a conversation thread. This will return either the recipient for a one to one
	 * conversation or the group participants.
	 * 
	 * @return The participants for the thread.
	 * @throws DonkyException If there is a problem with the data.
	 */
	public Participants getParticipants(ConversationThread conversationThread) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting participants for a conversation");
			}
			checkMessagingEnabled();
			List<Participant> dbParticipants = participantDao.queryForConversation(conversationThread.getConversationId());
			// Participants without a stored contact are left out, so the result can be shorter
			// than the participant list.
			List<com.client.sdk.android.core.contacts.Contact> apiContacts = new ArrayList<com.client.sdk.android.core.contacts.Contact>(dbParticipants.size());
			for (Participant participant: dbParticipants) {
				Contact c = contactDao.queryForId(participant.getContactInternalId());
				if (c != null) {
					apiContacts.add(c.toAPI());
				}
			}
			Participants participants = new Participants(contactController, apiContacts, configurationController.getUser());
			return participants;
		} catch (SQLException e) {
			log.error("Error reading participants for conversation thread", e);
			throw new DonkyException(e);
		}
	}

	/**
	 * Get a contact for a conversation by Id.
	 * 
	 * @param conversationThread The conversation thread
	 * @param userId The internal Id of the expected participant
	 * @return The participant's contact or null if there is none.
	 * @throws DonkyException If there is a problem reading the database.
	 */
	public com.client.sdk.android.core.contacts.Contact getParticipant(ConversationThread conversationThread, String userId) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting participant for a conversation with Id: " + userId);
			}
			checkMessagingEnabled();
			Participant participant = participantDao.queryForConversationAndContact(conversationThread.getConversationId(), userId);
			if (participant == null) {
				return null;
			}
			Contact c = contactDao.queryForId(participant.getContactInternalId());
			return c != null ? c.toAPI() : null;
		} catch (SQLException e) {
			log.error("Error getting participant for conversation thread with Id: " + userId, e);
			throw new DonkyException(e);
		}
	}

	/**
	 * Get a contact for a message sender.
	 * 
	 * @param message The message
	 * @return The sender's contact or null if there is none.
	 * @throws DonkyException If there is a problem reading the database.
	 */
	public com.client.sdk.android.core.contacts.Contact getSender(Message message) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting message sender with Id: " + message.getSenderInternalUserId());
			}
			checkMessagingEnabled();
			Contact c = contactDao.queryForId(message.getSenderInternalUserId());
			return c != null ? c.toAPI() : null;
		} catch (SQLException e) {
			log.error("Error getting message sender with Id: " + message.getSenderInternalUserId(), e);
			throw new DonkyException(e);
		}
	}


	/**
	 * Add a listener for new messages to a particular conversation.
	 * 
	 * @param conversationId The conversation ID for which to add the listener.
	 * @param messageListener The message lisener to notify.
	 */
	public void addChatMessageListener(String conversationId, MessageListener messageListener) {
		try {
			Listeners<MessageListener> chatListeners = chatMessageListeners.get(conversationId);
			// Listener lists are created per conversation on first use and dropped again once
			// empty, in removeChatMessageListener.
			if (chatListeners == null) {
				chatListeners = new Listeners<MessageListener>();
				chatMessageListeners.put(conversationId, chatListeners);
			}
			chatListeners.add(messageListener);
		} catch (Throwable e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}


	/**
	 * Remove a listener for new messages to a particular conversation.
	 * 
	 * @param conversationId The conversation ID for which to remove the listener.
	 * @param messageListener The message lisener to remove.
	 */
	public void removeChatMessageListener(String conversationId, MessageListener messageListener) {
		Listeners<MessageListener> chatListeners = chatMessageListeners.get(conversationId);
		if (chatListeners != null) {
			chatListeners.remove(messageListener);
			if (chatListeners.isEmpty()) {
				chatMessageListeners.remove(conversationId);
			}
		}
	}

	/**
	 * Get the total number of conversations.
	 * 
	 * @return The number of conversations.
	 * @throws DonkyException If there is an error reading the conversations.
	 */
	public long getConversationCount() throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting number of conversations");
			}
			checkMessagingEnabled();
			return conversationThreadDao.countOf();
		} catch (SQLException e) {
			log.error("Error getting conversation count", e);
			throw new DonkyException("Error getting conversation count", e);
		}
	}

	/**
	 * Get the number of unread conversations.
	 * 
	 * @return The number of unread conversations.
	 * @throws DonkyException If there is an error reading the conversations.
	 */
	public long getUnreadConversationCount() throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting number of unread conversations");
			}
			checkMessagingEnabled();
			return conversationThreadDao.countOfUnread();
		} catch (SQLException e) {
			log.error("Error getting unread conversation count", e);
			throw new DonkyException("Error getting unread conversation count", e);
		}
	}

	/**
	 * Marks a group message as FailedToSend and persists the change; the exception may be null for
	 * service validation errors.
	 */
	private void updateGroupMessageAsFailure(com.client.sdk.android.internal.database.message.GroupMessage groupMessage, Exception e) {
		log.error("Error sending group message", e);
		groupMessage.setState(Message.State.FailedToSend);
		try {
			groupMessageDao.update(groupMessage);
		} catch (SQLException e1) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e1));
			log.error("Error updating group message failed state");
		}
	}

	private void sendMessageAndNotifyOfNewConversation(ConversationThread conversationThread, String message, List<Asset> attachmentAssets) throws DonkyException {
		sendMessage(conversationThread, message, attachmentAssets, false);
		// Notify our thread listeners
		List<ConversationThread> addedConversations = new ArrayList<ConversationThread>(1);
		addedConversations.add(conversationThread);
		notifyConversationThreadsUpdated(addedConversations, null, null);
	}

	/**
	 * Stores the new message locally as NotSent, updates the thread, tells listeners, and only
	 * then sends it, so the user sees the message before the server replies. The final flag
	 * controls whether listeners get a thread-updated event, which is skipped for a brand-new
	 * thread because the caller announces it as added.
	 */
	private void sendMessage(ConversationThread conversationThread, String message, List<Asset> attachmentAssets, boolean notifyUpdatedConversationThread) throws DonkyException {
		if (conversationThread == null) {
			log.error("Cannot send a message to a null conversation");
			throw new DonkyException("Cannot send a message to a null conversation");
		}
		User user = configurationController.getUser();
		if (ConversationThreadType.Single.equals(conversationThread.getType())) {
			HashMap<String, String> contextItems = getContextItemsFromLastMessage(conversationThread);

			// When the thread started as a forwarded reply to a rich message and contains exactly
			// one message, the rich message description is put in front of the text, joined with
			// an HTML break.
			if (conversationThread.getRichMessageIdFowardReply() != null) {
				try {
					long tempCount = chatMessageDao.countOfConversation(conversationThread.getConversationId());
					if (tempCount == 1) {
						RichMessage rM = DonkyClient.getInstance().getRichMessageController().getRichMessage(conversationThread.getRichMessageIdFowardReply());
						if (rM != null) {
							message = rM.getDescription() + "<br/>\n" + message;
						}
					}
				} catch (SQLException e) {
					log.error("Error counting rich message reply conversation messages", e);
					DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				}
			}

			com.client.sdk.android.internal.database.message.ChatMessage chatMessage = createMessage(conversationThread, message, attachmentAssets,
					user.getInternalId(), user.getExternalId(), 
					user.getAvatarId(), contextItems, Message.State.NotSent, 0);
			updateConversationThread(conversationThread, chatMessage);
			notifyNewMessage(conversationThread, notifyUpdatedConversationThread, chatMessage.toAPI());
			sendChatMessage(conversationThread, chatMessage, attachmentAssets);
		} else {
			com.client.sdk.android.internal.database.message.GroupMessage groupMessage = createMessage(conversationThread, message, 
					attachmentAssets, user.getInternalId(), Message.State.NotSent);
			updateConversationThread(conversationThread, groupMessage);
			notifyNewMessage(conversationThread, notifyUpdatedConversationThread, groupMessage.toAPI());
			sendGroupMessage(conversationThread, groupMessage, attachmentAssets);
		}
	}


	/**
	 * Resends a message that is already stored: it reloads the row and its attachment assets by
	 * message id and sends them without creating a new record.
	 */
	private void sendMessage(ConversationThread conversationThread, Message message) throws DonkyException {
		if (ConversationThreadType.Single.equals(conversationThread.getType())) {
			try {
				com.client.sdk.android.internal.database.message.ChatMessage chatMessage = chatMessageDao.queryForId(message.getMessageId());
				List<Asset> attachmentAssets = assetController.getAssetsForMessage(message.getMessageId());
				sendChatMessage(conversationThread, chatMessage, attachmentAssets);
			} catch (SQLException e) {
				log.error("Error loading chat message for resend.", e);
				throw new DonkyException("Error loading chat message for resend.", e);
			}
		} else {
			try {
				com.client.sdk.android.internal.database.message.GroupMessage groupMessage = groupMessageDao.queryForId(message.getMessageId());
				List<Asset> attachmentAssets = assetController.getAssetsForMessage(message.getMessageId());
				sendGroupMessage(conversationThread, groupMessage, attachmentAssets);
			} catch (SQLException e) {
				log.error("Error loading group message for resend.", e);
				throw new DonkyException("Error loading group message for resend.", e);
			}
		}
	}

	private void sendChatMessage(ConversationThread conversationThread, com.client.sdk.android.internal.database.message.ChatMessage chatMessage, List<Asset> attachmentAssets) throws DonkyException {
		SendMessageRequest request = new SendMessageRequest(configurationController, 
				chatMessage.getBody(), conversationThread.getConversationId(), chatMessage.getContextItems());
		addParticipants(conversationThread, chatMessage.getMessageId(), request);
		addAttachemnts(chatMessage.getMessageId(), request, attachmentAssets);
		serviceController.sendMessage(request, 
				new ServiceController.DonkyServiceListener() {

			@Override
			public void success() {
				updateMessageStateAndNotify(chatMessage, 
						Message.State.SentToServer);
			}

			@Override
			public void serviceError(List<ValidationFailure> validationFailures) {
				updateMessageStateAndNotify(chatMessage, 
						Message.State.FailedToSend);
			}

			@Override
			public void error(DonkyException exception) {
				// A rate-limit exception leaves the message as FailedOnHold rather than
				// FailedToSend, which keeps the two cases apart.
				if (exception instanceof DonkyMessageRateException) {
					updateMessageStateAndNotify(chatMessage, Message.State.FailedOnHold);
				} else {
					updateMessageStateAndNotify(chatMessage, Message.State.FailedToSend);				
				}
			}

			private void updateMessageStateAndNotify(
					com.client.sdk.android.internal.database.message.ChatMessage chatMessage, Message.State state) {
				updateMessageState(chatMessage, state);

				List<ChatMessage> updated = new ArrayList<ChatMessage>(1);
				updated.add(chatMessage.toAPI());
				notifyMessagesUpdated(null, updated);
			}
		});
	}

	/**
	 * The group id may still be null on the passed thread object when the group was created
	 * asynchronously, so it is refreshed from the database. If it is still null, the group is
	 * created on the server first.
	 */
	private void sendGroupMessage(ConversationThread conversationThread, com.client.sdk.android.internal.database.message.GroupMessage groupMessage, List<Asset> attachmentAssets) throws DonkyException {
		String groupId = conversationThread.getGroupId();
		if (groupId == null) {
			try {
				com.client.sdk.android.internal.database.message.ConversationThread dbC = conversationThreadDao.queryForId(conversationThread.getConversationId());
				if (dbC != null) {
					groupId = dbC.getGroupId();
					conversationThread.setGroupId(groupId);
				}
			} catch (SQLException e) {
				log.error("Error updating group Id", e);
				throw new DonkyException("Error updating group Id", e);
			}
		}
		if (groupId != null) {
			SendToGroupRequest request = new SendToGroupRequest(configurationController, 
					groupMessage.getBody(), conversationThread.getConversationId(), groupId);
			addParticipants(conversationThread, groupMessage.getMessageId(), request);
			addAttachemnts(groupMessage.getMessageId(), request, attachmentAssets);
			serviceController.sendMessageToGroup(request, 
					new ServiceController.DonkyServiceListener() {

				@Override
				public void success() {
					updateMessageStateAndNotify(groupMessage, 
							Message.State.SentToServer);
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					updateMessageStateAndNotify(groupMessage, 
							Message.State.FailedToSend);
				}

				@Override
				public void error(DonkyException exception) {
					if (exception instanceof DonkyMessageRateException) {
						updateMessageStateAndNotify(groupMessage, Message.State.FailedOnHold);
					} else {
						updateMessageStateAndNotify(groupMessage, Message.State.FailedToSend);				
					}
				}

				private void updateMessageStateAndNotify(com.client.sdk.android.internal.database.message.GroupMessage groupMessage, Message.State state) {
					updateMessageState(groupMessage, state);
					List<GroupMessage> updated = new ArrayList<GroupMessage>(1);
					updated.add(groupMessage.toAPI());
					notifyMessagesUpdated(null, updated);
				}
			});
		} else {
			// A group thread from DonkyClient.createGroupChat has no group on the server yet: create it, then send
			CreateGroupRequest request = new CreateGroupRequest(configurationController);
			for (com.client.sdk.android.core.contacts.Contact contact : getParticipants(conversationThread).getContacts()) {
				request.addParticipant(contact.getExternalId());
			}
			// The current user is always added as a participant of the new group.
			request.addParticipant(configurationController.getExternalUserId());
			serviceController.createGroup(request, new ServiceController.CreateGroupListener() {

				@Override
				public void success(CreateGroupResponse result) {
					try {
						storeNewGroup(conversationThread, result);
						sendGroupMessage(conversationThread, groupMessage, attachmentAssets);
					} catch (SQLException | DonkyException e) {
						updateGroupMessageAsFailure(groupMessage, e);
						DonkyController.getInstance().notifyErrorListeners(new OnError(e));
					}
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					updateGroupMessageAsFailure(groupMessage, null);
				}

				@Override
				public void error(DonkyException exception) {
					updateGroupMessageAsFailure(groupMessage, exception);
				}
			});
		}
	}

	/**
	 * Stores the id of the group the server created for the thread, on the thread and in the
	 * database, and the group's participants.
	 */
	private void storeNewGroup(ConversationThread conversationThread, CreateGroupResponse result) throws SQLException {
		conversationThread.setGroupId(result.getGroupId());
		com.client.sdk.android.internal.database.message.ConversationThread cThread = conversationThreadDao.queryForId(conversationThread.getConversationId());
		cThread.setGroupId(result.getGroupId());
		conversationThreadDao.update(cThread);
		syncParticipants(conversationThread.getConversationId(), result.getParticipants());
	}

	/**
	 * Stores a NotSent group message, updates the thread summary and notifies message listeners.
	 * It returns null, not throwing, when the database write fails, so callers must handle a null
	 * result.
	 */
	private com.client.sdk.android.internal.database.message.GroupMessage addLocalGroupMessage(ConversationThread conversationThread, String message, List<Asset> attachmentAssets) throws DonkyException {
		com.client.sdk.android.internal.database.message.GroupMessage groupMessage;

		try {
			groupMessage = createMessage(conversationThread, message, attachmentAssets,
					configurationController.getInternalUserId(), Message.State.NotSent);
			com.client.sdk.android.internal.database.message.ConversationThread dbThread = 
					conversationThreadDao.queryForId(conversationThread.getConversationId());
			updateConversationWithNewMessage(dbThread, groupMessage.getSentTimeStamp(), null, 
					groupMessage.getBody(), false);
			conversationThreadDao.update(dbThread);

			List<Message> added = new ArrayList<Message>(1);
			added.add(groupMessage.toAPI());
			notifyMessagesUpdated(added, null);
		} catch (SQLException e) {
			log.error("Error creating new group message to send", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			groupMessage = null;
		}

		return groupMessage;
	}

	/**
	 * Adds every asset to the request and creates or updates the matching local asset row for this
	 * message. A failed database write is reported but does not stop the send.
	 */
	private void addAttachemnts(String messageId, RequestWithAssets request, List<Asset> attachmentAssets) {
		// Add assets details
		if (attachmentAssets != null && attachmentAssets.size() > 0) {
			for (Asset asset : attachmentAssets) {
				request.addAsset(asset);
				// See if the asset exists yet
				try {
					com.client.sdk.android.internal.database.Asset dbAsset = assetDao.queryForMessageAsset(asset.getExternalAssetId(), messageId);
					if (dbAsset == null) {
						// A row created here gets "image/jpeg", but that value is immediately
						// replaced by the asset's own mime type on the next line.
						dbAsset = new com.client.sdk.android.internal.database.Asset(IdHelper.generateId(), asset.getExternalAssetId(), "image/jpeg");
						dbAsset.setMessageId(messageId);
					}
					dbAsset.setMimeType(asset.getMimeType());
					dbAsset.setName(asset.getName());
					assetDao.createOrUpdate(dbAsset);
				} catch (SQLException e) {
					log.error("Error saving asset for new message to send", e);
					DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				}
			}
		}
	}

	/**
	 * Recipients for a one-to-one send are the participants' external ids, leaving out the current
	 * user and any participant without an external id.
	 */
	private void addParticipants(ConversationThread conversationThread, String messageId, SendMessageRequest request) throws DonkyException {
		Participants participants = getParticipants(conversationThread);
		// Add participants
		for (com.client.sdk.android.core.contacts.Contact participant : participants.getContacts()) {
			if (participant != null && participant.getExternalId() != null && !participants.isUser(participant)) {
				request.addRecipient(participant.getExternalId(), messageId);
			}
		}
	}

	/**
	 * Group requests list participants by internal id and must include the current user, who is
	 * added at the end if not already among the stored participants.
	 */
	private void addParticipants(ConversationThread conversationThread, String messageId, RequestWithInternalParticipants request) throws DonkyException {
		boolean addedUser = false;
		Participants participants = getParticipants(conversationThread);
		// Add participants
		for (com.client.sdk.android.core.contacts.Contact participant : participants.getContacts()) {
			if (participant != null) {
				if (participants.isUser(participant)) {
					addedUser = true;
				}
				request.addParticipant(participant.getInternalId(), participant.getDisplayName(), messageId);
			}
		}
		if (!addedUser) {
			request.addParticipant(configurationController.getInternalUserId(), configurationController.getUserDisplayName(), messageId);
		}
	}

	private void updateConversationThread(ConversationThread conversationThread, com.client.sdk.android.internal.database.message.Message<?> newMessage) {
		try {
			com.client.sdk.android.internal.database.message.ConversationThread dbThread = 
					conversationThreadDao.queryForId(conversationThread.getConversationId());
			updateConversationWithNewMessage(dbThread, newMessage.getSentTimeStamp(), null,
					newMessage.getBody(), false);
			conversationThreadDao.update(dbThread);
		} catch (SQLException e) {
			log.error("Error updating conversation with new message to send", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	private void notifyNewMessage(ConversationThread conversationThread, boolean notifyUpdatedConversationThread, Message message) {
		if (notifyUpdatedConversationThread) {
			List<ConversationThread> updatedConversations = new ArrayList<ConversationThread>(1);
			updatedConversations.add(conversationThread);
			notifyConversationThreadsUpdated(null, updatedConversations, null);
		}
		List<Message> added = new ArrayList<Message>(1);
		added.add(message);
		notifyMessagesUpdated(added, null);
	}

	private void checkCanReply(ConversationThread conversationThread) throws DonkyException {
		if (!canReply(conversationThread)) {
			throw new DonkyException("Not allowed to reply to this conversation thread.");
		}
	}

	/**
	 * Any standard contact rejects the whole list; a null element will throw.
	 */
	private void checkContactsCanBeAddedToGroup(List<com.client.sdk.android.core.contacts.Contact> additionalContacts) throws DonkyException {
		for (com.client.sdk.android.core.contacts.Contact contact : additionalContacts) {
			if (contact.isStandard()) {
				throw new DonkyException("Cannot add standard contacts to a group conversation thread.");
			}
		}
	}

	/**
	 * Shared precondition for every send: the SDK state must allow running, messages must not be
	 * on hold (otherwise a rate exception is thrown), chat must be enabled, and the attachment
	 * count must be within the limit.
	 */
	private void checkForSendMessage(List<?> attachments) throws DonkyException {
		// Check we're in a state we can carry on
		DonkyController.checkSDKState();
		if (configurationController.isHoldMessages()) {
			throw new DonkyMessageRateException("Message rate max exceeded");
		}
		checkMessagingEnabled();

		checkMaxMessages(attachments);
	}

	private ConversationThread checkForSendMessageAndCreateNewConversationThread(List<com.client.sdk.android.core.contacts.Contact> recipients, List<?> attachments) throws DonkyException {
		checkForSendMessage(attachments);
		if (recipients == null || recipients.size() == 0) {
			throw new DonkyException("Cannot send a message to no-one.");
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Starting a new conversation");
			}
			// Exactly one recipient creates a Single thread; two or more create a Group thread.
			return createNewConversationThread(recipients.size() == 1 ? ConversationThreadType.Single :
				ConversationThreadType.Group, recipients, 
				null, null);
		}
	}

	/**
	 * Context items are copied from the last message received from someone other than the user, so
	 * the reply carries them back; this is null when nothing has been received yet.
	 */
	private HashMap<String, String> getContextItemsFromLastMessage(ConversationThread conversationThread) throws DonkyException {
		User user = configurationController.getUser();
		com.client.sdk.android.internal.database.message.ChatMessage lastRecieved;
		try {
			lastRecieved = chatMessageDao.queryForLastRecieved(conversationThread.getConversationId(), user.getInternalId());
		} catch (SQLException e) {
			log.error("Error retrieving last recieved message", e);
			throw new DonkyException(e);
		}
		HashMap<String, String> contextItems = null;
		if (lastRecieved != null) {
			contextItems = lastRecieved.getContextItems();
		}
		return contextItems;
	}

	/**
	 * The attachment list must not be null; an exact match with the maximum is allowed.
	 */
	private void checkMaxMessages(List<?> attachments) throws DonkyException {
		if (attachments.size() > configurationController.getMaxAttachments()) {
			if (log.isDebugEnabled()) {
				log.debug("Too many attachments requested for a message");
			}
			throw new DonkyException("Too many attachments requested for a message");
		}
	}

	/**
	 * Every public read and write goes through this check and throws when app chat is turned off
	 * in the client settings.
	 */
	private void checkMessagingEnabled() throws DonkyException {
		if (!configurationController.getClientSettings().isAppChatEnabled()) {
			throw new DonkyException("App chat client setting is false");
		}
	}

	/**
	 * One pending row is created per file, and each row gets a random external id until the upload
	 * returns the real one. If the insert fails the error is reported but the asset is still
	 * returned, so the upload is still attempted.
	 */
	private List<com.client.sdk.android.internal.database.Asset> createUploadingAssets(com.client.sdk.android.internal.database.message.Message<?> dbMessage, List<File> localAttachments) {
		// Create a pending asset record for each of the attachments
		List<com.client.sdk.android.internal.database.Asset> uploadingAssets = new ArrayList<com.client.sdk.android.internal.database.Asset>(localAttachments.size());
		for (File attachment : localAttachments) {
			// The mime type comes from the file extension; an unknown or missing extension gives a
			// null mime.
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(attachment.getAbsolutePath()));
			String name = attachment.getName();
			com.client.sdk.android.internal.database.Asset asset = new com.client.sdk.android.internal.database.Asset(IdHelper.generateId(), UUID.randomUUID().toString(), mime);
			asset.setMessageId(dbMessage.getMessageId());
			asset.setName(name);
			asset.setUploadingFile(attachment.getAbsolutePath());
			try {
				assetDao.create(asset);
			} catch (SQLException e) {
				log.error("Error saving asset for upload", e);
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			}
			uploadingAssets.add(asset);
		}
		return uploadingAssets;
	}

	/**
	 * Creates pending asset rows for the files, uploads them, and only then sends the already
	 * stored message. If the upload fails, or the send throws, the stored message is marked
	 * FailedToSend in whichever table matches its concrete type.
	 */
	private void doUploadAssetsAndSendMessage(final ConversationThread conversationThread, final com.client.sdk.android.internal.database.message.Message<?> dbMessage, List<File> localAttachments) {
		List<com.client.sdk.android.internal.database.Asset> uploadingAssets = createUploadingAssets(dbMessage, localAttachments);
		// Now upload the attachments
		uploadAttachments(dbMessage, uploadingAssets, 
				new UploadAttachmentsListener() {

			@Override
			public void success() {
				try {
					sendMessage(conversationThread, dbMessage.toAPI());
				} catch (DonkyException e) {
					DonkyController.getInstance().notifyErrorListeners(new OnError(e));
					// A send failure after a successful upload is treated the same as an upload
					// failure, so the message does not stay in NotSent.
					error(e);
				}
			}

			@Override
			public void error(DonkyException exception) {
				dbMessage.setState(Message.State.FailedToSend);
				try {
					// The message is either a chat or a group message; anything that is not a
					// ChatMessage is cast to GroupMessage.
					if (dbMessage instanceof com.client.sdk.android.internal.database.message.ChatMessage) {
						chatMessageDao.update((com.client.sdk.android.internal.database.message.ChatMessage) dbMessage);
					} else {
						groupMessageDao.update((com.client.sdk.android.internal.database.message.GroupMessage) dbMessage);
					}
				} catch (SQLException e) {
					log.error("Error updating message as failed", e);
					DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				}
			}
		});
	}

	/**
	 * Uploads attachments one at a time by recursion: each success removes the uploaded asset from
	 * the list and calls this method again, so the list passed in is consumed and must not be
	 * shared. An empty list reports success straight away, which is also how the chain ends; any
	 * single failure stops the chain and leaves the remaining assets un-uploaded.
	 */
	private void uploadAttachments(final com.client.sdk.android.internal.database.message.Message<?> message, final List<com.client.sdk.android.internal.database.Asset> attachments, final UploadAttachmentsListener listener) {
		if (attachments.size() == 0) {
			listener.success();
		} else {
			// Upload the last one first
			final com.client.sdk.android.internal.database.Asset uploadingAsset = attachments.get(attachments.size() - 1);
			attachments.remove(attachments.size() - 1);
			// Rename the file so when we look it up we can work out all the local data
			final File uploadFrom = new File(uploadingAsset.getUploadingFile());
			// The uploaded file name gets the local asset id as a prefix, for example asset id
			// "42" and file "photo.jpg" give "42_photo.jpg", so the file can be matched back to
			// its asset record.
			final File renamedUploadFrom = new File(uploadFrom.getParentFile(), uploadingAsset.getAssetId() + "_" + uploadFrom.getName());
			// The boolean result of renameTo is not checked, so if the rename fails the upload
			// below is attempted on a path that may not exist and surfaces as
			// FileNotFoundException.
			uploadFrom.renameTo(renamedUploadFrom);
			try {
				assetController.uploadMessageAsset(renamedUploadFrom, new AssetController.AssetUploadListener() {

					@Override
					public void success(String assetId) {
						// The server returns a new asset id, so a fresh Asset carrying the pending
						// record's mime type and name replaces the pending record, which is deleted first.
						Asset asset = new Asset(IdHelper.generateId(), assetId, uploadingAsset.getMimeType(), uploadingAsset.getName());
						try {
							assetDao.delete(uploadingAsset);
						} catch (SQLException e) {
							log.error("Error deleting uploaded asset", e);
							DonkyController.getInstance().notifyErrorListeners(new OnError(e));
						}
						createAssetForMessage(message, asset);
						// Recurses only after the previous upload succeeded, which keeps the
						// uploads strictly sequential.
						uploadAttachments(message, attachments, listener);
					}

					@Override
					public void serviceError(List<ValidationFailure> validationFailures) {
						// Validation failures are converted into a single exception so the caller
						// only has to handle one error path.
						listener.error(DonkyException.forValidationFailures(validationFailures));
					}

					@Override
					public void error(DonkyException exception) {
						listener.error(exception);
					}
				});
			} catch (FileNotFoundException e) {
				log.warn("Cannot find file for upload", e);
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				listener.error(new DonkyException(e));
			} catch (DonkyException e) {
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
				listener.error(e);
			}
		}
	}

	private interface UploadAttachmentsListener extends DonkyListener {

		void success();

		void error(DonkyException exception);
	}

	public void addSimplePushListener(SimplePushListener simplePushListener) {
		simplePushListeners.add(simplePushListener);
	}

	public void removeSimplePushListener(SimplePushListener simplePushListener) {
		simplePushListeners.remove(simplePushListener);
	}
}
