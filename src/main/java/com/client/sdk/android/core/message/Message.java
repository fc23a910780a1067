package com.client.sdk.android.core.message;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.asset.Asset;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Represents a message sent or received by the user.
 */
public abstract class Message {

    /**
     * The message id.
     */
    private String messageId;

    /**
     * Id of message sent by client app.
     */
    private String senderMessageId;

    /**
     * Conversation identifier.
     */
    private String conversationId;

    /**
     * Time the message was sent.
     */
    private Long sentTimeStamp;

    /**
     * The body of the message.
     */
    private String body;

    /**
     * The message type set by the app sending the message.
     */
    private String messageType;

    /**
     * Name of the sender to display when convenient to do so.
     */
    private String senderDisplayName;

    /**
     * Internal UserId of sender.
     */
    private String senderInternalUserId;

    /**
     * The state of a message.
     */
    private State state;

    /**
     * The assets.
     */
    private List<Asset> assets = new LinkedList<Asset>();

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId
     *            the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the senderMessageId
     */
    public String getSenderMessageId() {
        return senderMessageId;
    }

    /**
     * @param senderMessageId
     *            the senderMessageId to set
     */
    public void setSenderMessageId(String senderMessageId) {
        this.senderMessageId = senderMessageId;
    }

    /**
     * @return the conversationId
     */
    public String getConversationId() {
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
     * @return the sentTimeStamp
     */
    public Long getSentTimeStamp() {
        return sentTimeStamp;
    }

    /**
     * @param sentTimeStamp
     *            the sentTimeStamp to set
     */
    public void setSentTimeStamp(Long sentTimeStamp) {
        this.sentTimeStamp = sentTimeStamp;
    }

    /**
     * @return the body
     */
    public String getBody() {
        // Non-MML bodies come back unchanged, except that null becomes an empty string.
        String strippedMML = null;
        if (!isMML()) {
            strippedMML = this.body == null ? "" : this.body;
        } else {
            String bodyStartMarker = "<body>";
            // Takes the text after the first opening body tag and before the last closing tag, so
            // nested tags stay in the result.
            int bodyStartIndex = this.body.indexOf(bodyStartMarker);
            if (bodyStartIndex == -1) {
                // Without both tags the raw MML is returned untouched, not an empty string.
                return this.body;
            }
            String bodyEndMarker = "</body>";
            int bodyEndIndex = this.body.lastIndexOf(bodyEndMarker);
            if (bodyEndIndex == -1) {
                return this.body;
            }
            // Example: "<messageml><body> a\nb </body></messageml>" gives "a<br/>b"; trimming
            // happens before newline replacement.
            strippedMML = this.body.substring(bodyStartIndex + bodyStartMarker.length(), bodyEndIndex).trim()
                    .replaceAll("\n", "<br/>");
        }
        return strippedMML;
    }

    /**
     * @param body
     *            The body to set.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @param messageType
     *            the messageType to set
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * @return the senderDisplayName
     */
    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    /**
     * @param senderDisplayName
     *            the senderDisplayName to set
     */
    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    /**
     * @return the senderInternalUserId
     */
    public String getSenderInternalUserId() {
        return senderInternalUserId;
    }

    /**
     * @param senderInternalUserId
     *            the senderInternalUserId to set
     */
    public void setSenderInternalUserId(String senderInternalUserId) {
        this.senderInternalUserId = senderInternalUserId;
    }

    /**
     * @return the state
     */
    public State getState() {
        return state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * @return the assets
     */
    public List<Asset> getAssets() {
        // Returns the live list, so callers such as cursor iterators add assets directly to it.
        return assets;
    }

    // ----------------------------------------------------------------------
    // MESSAGE BEHAVIOUR
    // ----------------------------------------------------------------------

    /**
     * @param cc
     *            {@link ConfigurationController}
     * @return true if this was a message sent by the user
     */
    public boolean isSentMessage(ConfigurationController cc) {
        // Compares with the current user's internal id; a null sender id gives false.
        return cc.getUser().getInternalId().equals(senderInternalUserId);
    }

    /**
     * @return true if the body contains MML
     */
    public boolean isMML() {
        // Detection relies only on the leading tag; leading whitespace makes a body count as plain
        // text.
        return body != null && body.startsWith("<messageml>");
    }

    /**
     * @return the original body of the message
     */
    public String getRawBody() {
        return this.body;
    }

    /**
     * The delivery state of a message.
     */
    public enum State {

        /**
         * The message has not been sent yet.
         */
        NotSent,

        /**
         * The message has failed to be sent from the Client.
         */
        FailedToSend,

        /**
         * The message has been sent to the server.
         */
        SentToServer,

        /**
         * The message has been sent.
         */
        Sent,

        /**
         * The message has been rejected.
         */
        Rejected,

        /**
         * The message has failed to be sent to destination.
         */
        Failed,

        /**
         * The message has failed and is on hold.
         */
        FailedOnHold,

        /**
         * The message has been delivered.
         */
        Delivered,

        /**
         * The message has not been read yet.
         */
        NotRead,

        /**
         * The recipient user has read the message.
         */
        Read;

        /**
         * States can be compared by their order.
         * 
         * @param other
         *            the other state
         * @return true if this state is greater
         */
        public boolean greaterThan(State other) {
            // Order follows declaration order, so inserting or reordering constants changes every
            // comparison.
            return this.ordinal() > other.ordinal();
        }
    }

}
