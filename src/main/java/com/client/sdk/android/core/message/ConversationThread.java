package com.client.sdk.android.core.message;

import java.util.List;

/**
 * <p>
 * Represents a conversation thread.
 * <p>
 * This DTO is also used in results passed to
 * {@link ConversationThreadListener#conversationsUpdated(List, List, List)}
 * event callbacks.
 */
public class ConversationThread {

    /**
     * unique identifier used to reference the conversation
     */
    private String conversationId;

    /**
     * type of the thread
     */
    private ConversationThreadType type;

    /**
     * applicable if the conversation is for a group
     */
    private String groupId;

    /**
     * timestamp of last message sent in the thread
     */
    private Long mostRecentTimestamp;

    /**
     * Title of last message in the thread
     */
    private String mostRecentTitle;

    /**
     * content of the last message in the thread.
     */
    private String mostRecentBody;

    /**
     * number of messages sent or received in this thread
     */
    private long messageCount;

    /**
     * indicates if there has been a new message received in the thread
     */
    private boolean hasNewMessage;

    /**
     * Avatar asset id of person who sent the last message.
     */
    private String mostRecentAvatarAssetId;

    /**
     * Avatar asset ids of each participant in the group conversation.
     */
    private List<String> groupParticipantAvatarAssetIds;

    /**
     * The messageId of the rich message that was the subject of a forward or
     * reply.
     */
    private String richMessageIdFowardReply;

    /**
     * @return the conversationId
     */
    public String getConversationId() {
        // Unique id used to reference the conversation, also read from cursors by
        // ConversationCursorIterator.
        return conversationId;
    }

    /**
     * @param conversationId
     *            the conversationId to set
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * @return the type
     */
    public ConversationThreadType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(ConversationThreadType type) {
        this.type = type;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        // Only meaningful when the type is Group.
        return groupId;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the mostRecentTimestamp
     */
    public Long getMostRecentTimestamp() {
        // Null when no message has yet been sent in the thread.
        return mostRecentTimestamp;
    }

    /**
     * @param mostRecentTimestamp
     *            the mostRecentTimestamp to set
     */
    public void setMostRecentTimestamp(Long mostRecentTimestamp) {
        this.mostRecentTimestamp = mostRecentTimestamp;
    }

    /**
     * @return the mostRecentTitle
     */
    public String getMostRecentTitle() {
        return mostRecentTitle;
    }

    /**
     * @param mostRecentTitle
     *            the mostRecentTitle to set
     */
    public void setMostRecentTitle(String mostRecentTitle) {
        this.mostRecentTitle = mostRecentTitle;
    }

    /**
     * @return the mostRecentBody
     */
    public String getMostRecentBody() {
        return mostRecentBody;
    }

    /**
     * @param mostRecentBody
     *            the mostRecentBody to set
     */
    public void setMostRecentBody(String mostRecentBody) {
        this.mostRecentBody = mostRecentBody;
    }

    /**
     * @return the messageCount
     */
    public long getMessageCount() {
        // Counts both sent and received messages.
        return messageCount;
    }

    /**
     * @param messageCount
     *            the messageCount to set
     */
    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * @return the hasNewMessage
     */
    public boolean isHasNewMessage() {
        // Flags that a new message arrived in the thread.
        return hasNewMessage;
    }

    /**
     * @param hasNewMessage
     *            the hasNewMessage to set
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    /**
     * @return the mostRecentAvatarAssetId
     */
    public String getMostRecentAvatarAssetId() {
        return mostRecentAvatarAssetId;
    }

    /**
     * @param mostRecentAvatarAssetId
     *            the mostRecentAvatarAssetId to set
     */
    public void setMostRecentAvatarAssetId(String mostRecentAvatarAssetId) {
        this.mostRecentAvatarAssetId = mostRecentAvatarAssetId;
    }

    /**
     * @return the groupParticipantAvatarAssetIds
     */
    public List<String> getGroupParticipantAvatarAssetIds() {
        // May be null; the list is stored without copying.
        return groupParticipantAvatarAssetIds;
    }

    /**
     * @param groupParticipantAvatarAssetIds
     *            the groupParticipantAvatarAssetIds to set
     */
    public void setGroupParticipantAvatarAssetIds(List<String> groupParticipantAvatarAssetIds) {
        // Keeps the caller's list itself, so later changes to it show through.
        this.groupParticipantAvatarAssetIds = groupParticipantAvatarAssetIds;
    }

    /**
     * Returns the messageId of the rich message that was the subject of a
     * forward or reply.
     * 
     * @return the richMessageIdFowardReply The messageId of the rich message
     *         that was the subject of a forward or reply.
     */
    public String getRichMessageIdFowardReply() {
        // The field name keeps its spelling; renaming the accessors changes the public API.
        return richMessageIdFowardReply;
    }

    /**
     * Sets the messageId of the rich message that was the subject of a forward
     * or reply.
     * 
     * @param richMessageIdFowardReply
     *            the richMessageIdFowardReply to set
     */
    public void setRichMessageIdFowardReply(String richMessageIdFowardReply) {
        this.richMessageIdFowardReply = richMessageIdFowardReply;
    }

}
