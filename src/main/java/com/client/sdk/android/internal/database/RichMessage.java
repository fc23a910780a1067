/*
 * Holds one stored rich message as an ORMLite row, with each field mapped to a column named by a
 * RichMessageDao constant and messageId as the primary key. toAPI copies the fields into the core
 * API RichMessage and picks which body to expose. It makes that choice by comparing the stored
 * expiry and deletion timestamps with the device clock at call time, through isExpired and
 * isDeleted. A null timestamp means the message never expires or is never deleted, so the same row
 * can give a different body on later calls as time passes.
 */
package com.client.sdk.android.internal.database;

import android.text.TextUtils;

import com.client.sdk.android.internal.DonkyController;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@DatabaseTable(tableName = RichMessageDao.TABLE_NAME)
public class RichMessage {

	/**
	 * Marked as the id column, so ORMLite looks up, updates and deletes rows by this value, and
	 * one row exists per message id.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_ID, id = true)
	private String messageId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SENDER_DISPLAY_NAME)
	private String senderDisplayName;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SENDER_INTERNAL_USER_ID)
	private String senderInternalUserId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SENDER_EXTERNAL_USER_ID)
	private String senderExternalUserId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SENDER_MESSAGE_ID)
	private String senderMessageId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_AVATAR_ASSET_ID)
	private String avatarAssetId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_CONVERSATION_ID)
	private String conversationId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_EXTERNAL_REF)
	private String externalRef;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_MESSAGE_TYPE)
	private String messageType;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_BODY)
	private String body;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_DESCRIPTION)
	private String description;
	
	/**
	 * Boxed Long so that null can mean no expiry, which isExpired treats as never expired; a set
	 * value is compared with System.currentTimeMillis, so it is read as epoch milliseconds.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP)
	private Long expiryTimeStamp;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_EXPIRED_BODY)
	private String expiredBody;
	
	/**
	 * Boxed Long like the expiry field: null means no deletion time, and isDeleted then always
	 * returns false.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP)
	private Long deleteTimeStamp;
	
	/**
	 * Primitive booleans default to false for a message built without setting them.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_CAN_REPLY)
	private boolean canReply;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_CAN_FORWARD)
	private boolean canForward;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SILENT_NOTIFICATION)
	private boolean silentNotification;
	
	/**
	 * Primitive long, so an unset sent time is stored as 0 rather than null.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_SENT_TIMESTAMP)
	private long sentTimestamp;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_FORWARDED_BY_DISPLAY_NAME)
	private String forwardedByDisplayName;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_FORWARDED_BY_INTERNAL_USER_ID)
	private String forwardedByInternalUserId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_FORWARDED_BY_EXTERNAL_USER_ID)
	private String forwardedByExternalUserId;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_FORWARDING_OVERLAY_MESSAGE)
	private String forwardingOverlayMessage;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_READ)
	private boolean read;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_CAN_SHARE)
	private boolean canShare;
	
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_URL_TO_SHARE)
	private String urlToShare;
	
	/**
	 * Stored as one serialized value because of DataType.SERIALIZABLE, so the declared type must
	 * be a concrete Serializable map, and its entries can't be matched by ordinary column
	 * conditions in a query.
	 */
	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_CONTEXT_ITEMS, dataType = DataType.SERIALIZABLE)
	private HashMap<String, String> contextItems;

	@DatabaseField(columnName = RichMessageDao.FIELD_NAME_WEB_ARCHIVE_URL)
	private String webArchiveUrl;
	
	/**
	 * ORMLite needs a no-argument constructor to create instances when it reads rows back.
	 */
	public RichMessage() {
	}

	/**
	 * messageId is set only here and has no setter, so the key stays fixed for the object's life.
	 */
	public RichMessage(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * Converts this stored rich message into its API form.
	 * 
	 * The body set here depends on whether the message has expired or been deleted, as determined by the conditions below.
	 * 
	 */
	public com.client.sdk.android.core.richmessage.RichMessage toAPI() {
		com.client.sdk.android.core.richmessage.RichMessage apiMessage = new com.client.sdk.android.core.richmessage.RichMessage(messageId);
		apiMessage.setSenderDisplayName(this.senderDisplayName);
		apiMessage.setSenderInternalUserId(this.senderInternalUserId);
		apiMessage.setSenderExternalUserId(this.senderExternalUserId);
		apiMessage.setSenderMessageId(this.senderMessageId);
		apiMessage.setAvatarAssetId(this.avatarAssetId);
		apiMessage.setConversationId(this.conversationId);
		apiMessage.setExternalRef(this.externalRef);
		apiMessage.setMessageType(this.messageType);
		apiMessage.setDescription(this.description);
		apiMessage.setCanReply(this.canReply);
		apiMessage.setCanForward(this.canForward);
		apiMessage.setCanShare(this.canShare);
		apiMessage.setUrlToShare(this.urlToShare);
		apiMessage.setSilentNotification(this.silentNotification);
		apiMessage.setSentTimestamp(this.sentTimestamp);
		apiMessage.setForwardedByDisplayName(this.forwardedByDisplayName);
		apiMessage.setForwardedByExternalUserId(this.forwardedByExternalUserId);
		apiMessage.setForwardedByInternalUserId(this.forwardedByInternalUserId);
		apiMessage.setForwardingOverlayMessage(this.forwardingOverlayMessage);
		apiMessage.setRead(this.read);
		apiMessage.setContextItems(this.contextItems);
		apiMessage.setWebArchiveUrl(this.webArchiveUrl);


		// Expiry and deletion are each read once, so the body choice and the expired flag below
		// use the same result even if the clock crosses a timestamp while this method runs.
		boolean expired = isExpired();
		boolean deleted = isDeleted();
		// TextUtils.isEmpty is true for both null and "", so an empty expired body counts as
		// absent and the configured text is used instead.
		boolean containsExpiredBody = !TextUtils.isEmpty(expiredBody);

		//Check whether the message has expired or been flagged for deletion:
		//Only if an expired body exists will we send it over, else we return the standard expired body text:
		if (deleted || (expired && !containsExpiredBody)) {
			//Set the expired body:
			// Just with a simple expired string:
			String expiredBodyText = DonkyController.getInstance()
					.getConfigurationController().getClientSettings()
					.getMessageExpiredBody();
			// Deletion wins over a stored expired body: with deleteTimeStamp and expiryTimeStamp
			// both in the past and expiredBody "x", the body is the client setting's text, not
			// "x". An expired message with no expired body takes this branch too.
			apiMessage.setBody(expiredBodyText);
		} else if (expired) {
			// Reached only when the message has expired, is not deleted and has a non-empty
			// expired body of its own.
			apiMessage.setBody(this.expiredBody);
		} else {
			//Message not expired:
			apiMessage.setBody(this.body);
		}

		//Setting the custom expired setting:
		apiMessage.setExpired(expired || deleted);

		// The result is flagged expired when the message is either expired or deleted, so a
		// deleted message that has not reached its expiry still reports expired.
		return apiMessage;
	}


	public String getMessageId() {
		return messageId;
	}

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public String getSenderInternalUserId() {
		return senderInternalUserId;
	}

	public void setSenderInternalUserId(String senderInternalUserId) {
		this.senderInternalUserId = senderInternalUserId;
	}

	public String getSenderExternalUserId() {
		return senderExternalUserId;
	}

	public void setSenderExternalUserId(String senderExternalUserId) {
		this.senderExternalUserId = senderExternalUserId;
	}

	public String getSenderMessageId() {
		return senderMessageId;
	}

	public void setSenderMessageId(String senderMessageId) {
		this.senderMessageId = senderMessageId;
	}

	public String getAvatarAssetId() {
		return avatarAssetId;
	}

	public void setAvatarAssetId(String avatarAssetId) {
		this.avatarAssetId = avatarAssetId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getExternalRef() {
		return externalRef;
	}

	public void setExternalRef(String externalRef) {
		this.externalRef = externalRef;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getExpiryTimeStamp() {
		return expiryTimeStamp;
	}

	public void setExpiryTimeStamp(Long expiryTimeStamp) {
		this.expiryTimeStamp = expiryTimeStamp;
	}

	public String getExpiredBody() {
		return expiredBody;
	}

	public void setExpiredBody(String expiredBody) {
		this.expiredBody = expiredBody;
	}

	public Long getDeleteTimeStamp() {
		return deleteTimeStamp;
	}

	public void setDeleteTimeStamp(Long deleteTimeStamp) {
		this.deleteTimeStamp = deleteTimeStamp;
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	public boolean isCanForward() {
		return canForward;
	}

	public void setCanForward(boolean canForward) {
		this.canForward = canForward;
	}

	public boolean isSilentNotification() {
		return silentNotification;
	}

	public void setSilentNotification(boolean silentNotification) {
		this.silentNotification = silentNotification;
	}

	public long getSentTimestamp() {
		return sentTimestamp;
	}

	public void setSentTimestamp(long sentTimestamp) {
		this.sentTimestamp = sentTimestamp;
	}

	public String getForwardedByDisplayName() {
		return forwardedByDisplayName;
	}

	public void setForwardedByDisplayName(String forwardedByDisplayName) {
		this.forwardedByDisplayName = forwardedByDisplayName;
	}

	public String getForwardedByInternalUserId() {
		return forwardedByInternalUserId;
	}

	public void setForwardedByInternalUserId(
			String forwardedByInternalUserId) {
		this.forwardedByInternalUserId = forwardedByInternalUserId;
	}

	public String getForwardedByExternalUserId() {
		return forwardedByExternalUserId;
	}

	public void setForwardedByExternalUserId(
			String forwardedByExternalUserId) {
		this.forwardedByExternalUserId = forwardedByExternalUserId;
	}

	public String getForwardingOverlayMessage() {
		return forwardingOverlayMessage;
	}

	public void setForwardingOverlayMessage(String forwardingOverlayMessage) {
		this.forwardingOverlayMessage = forwardingOverlayMessage;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isCanShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public String getUrlToShare() {
		return urlToShare;
	}

	public void setUrlToShare(String urlToShare) {
		this.urlToShare = urlToShare;
	}

	public HashMap<String, String> getContextItems() {
		return contextItems;
	}

	public void setContextItems(HashMap<String, String> contextItems) {
		this.contextItems = contextItems;
	}

	public String getWebArchiveUrl() {
		return webArchiveUrl;
	}

	public void setWebArchiveUrl(String webArchiveUrl) {
		this.webArchiveUrl = webArchiveUrl;
	}

	/**
	 * Uses a strict comparison, so a message is still live at the exact expiry instant: with
	 * expiryTimeStamp 1000, a clock of 1000 gives false and a clock of 1001 gives true.
	 */
	public boolean isExpired() {
		boolean expired = false;
		if (expiryTimeStamp != null) {
			long notExpiredTimestamp = System.currentTimeMillis();
			if(expiryTimeStamp < notExpiredTimestamp){
				expired = true;
			}
		}
		return expired;
	}

	/**
	 * Same rule as isExpired, applied to deleteTimeStamp: null never counts as deleted, and a
	 * deletion time equal to the current clock does not count yet.
	 */
	public boolean isDeleted() {
		boolean deleted = false;
		if (deleteTimeStamp != null) {
			long notExpiredTimestamp = System.currentTimeMillis();
			if(deleteTimeStamp < notExpiredTimestamp){
				deleted = true;
			}
		}
		return deleted;
	}
}
