/*
 * Holds one simple push message as a plain mutable bean: identifiers, sender details, body,
 * timestamps kept as the server's strings, free-form context items and a list of button sets. Each
 * button set lists its buttons as ButtonSetActionUpdate objects, so a reader walks from the
 * message to its button sets and then to their actions. No field is checked or converted; every
 * getter returns exactly what was last set, and null before that.
 */
package com.client.sdk.android.core.message;

import java.util.HashMap;
import java.util.List;

/**
 * A simple push message received from the server, as handed to {@link SimplePushListener}s: its
 * text, sender and the button sets it offers.
 */
public class SimplePushMessage {

    private String messageId;
    private String senderMessageId;
    /**
     * This is the same kind of internal user id that keys the contact table in
     * ConfigurationControllerInternal.
     */
    private String senderInternalUserId;
    private String senderDisplayName;
    /**
     * This is an asset id, not a URL; the asset controller's getAssetUrl turns it into the
     * download address.
     */
    private String avatarAssetId;
    private String body;

    /**
     * Time the message was sent, as the server wrote it (ISO 8601).
     */
    private String msgSentTimeStamp;

    /**
     * Time the message expires, as the server wrote it (ISO 8601); null when it does not.
     */
    private String expiryTimeStamp;

    /**
     * Arbitrary data the sender added to the message.
     */
    private HashMap<String, String> contextItems;

    /**
     * This is null until set, so callers must handle null as well as an empty list.
     */
    private List<ButtonSetUpdate> buttonSetList;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderMessageId() {
        return senderMessageId;
    }

    public void setSenderMessageId(String senderMessageId) {
        this.senderMessageId = senderMessageId;
    }

    public String getSenderInternalUserId() {
        return senderInternalUserId;
    }

    public void setSenderInternalUserId(String senderInternalUserId) {
        this.senderInternalUserId = senderInternalUserId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getAvatarAssetId() {
        return avatarAssetId;
    }

    public void setAvatarAssetId(String avatarAssetId) {
        this.avatarAssetId = avatarAssetId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgSentTimeStamp() {
        return msgSentTimeStamp;
    }

    public void setMsgSentTimeStamp(String msgSentTimeStamp) {
        this.msgSentTimeStamp = msgSentTimeStamp;
    }

    public String getExpiryTimeStamp() {
        return expiryTimeStamp;
    }

    public void setExpiryTimeStamp(String expiryTimeStamp) {
        this.expiryTimeStamp = expiryTimeStamp;
    }

    /**
     * Returns the stored map itself, so changes made through it change this message.
     */
    public HashMap<String, String> getContextItems() {
        return contextItems;
    }

    /**
     * The map is stored as passed, without a copy.
     */
    public void setContextItems(HashMap<String, String> contextItems) {
        this.contextItems = contextItems;
    }

    /**
     * Returns the stored list itself.
     */
    public List<ButtonSetUpdate> getButtonSetList() {
        return buttonSetList;
    }

    public void setButtonSetList(List<ButtonSetUpdate> buttonSetList) {
        this.buttonSetList = buttonSetList;
    }

    /**
     * A set of buttons offered with the message, for one platform.
     */
    public class ButtonSetUpdate {

        /**
         * ButtonSetUpdate is an inner class, not a static one. Each instance therefore belongs to
         * an enclosing SimplePushMessage, and code elsewhere must create it as message.new
         * ButtonSetUpdate().
         */
        private String buttonSetId;
        /**
         * interactionType and platform are free strings; nothing here limits them to known values.
         */
        private String interactionType;
        private String platform;
        /**
         * These are the buttons of this set, in list order.
         */
        private List<ButtonSetActionUpdate> buttonActions;

        public String getButtonSetId() {
            return buttonSetId;
        }

        public void setButtonSetId(String buttonSetId) {
            this.buttonSetId = buttonSetId;
        }

        public String getInteractionType() {
            return interactionType;
        }

        public void setInteractionType(String interactionType) {
            this.interactionType = interactionType;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public List<ButtonSetActionUpdate> getButtonActions() {
            return buttonActions;
        }

        public void setButtonActions(List<ButtonSetActionUpdate> buttonActions) {
            this.buttonActions = buttonActions;
        }
    }

    /**
     * One button of a button set: its label and what pressing it does.
     */
    public class ButtonSetActionUpdate {

        /**
         * ButtonSetActionUpdate is also an inner class, tied to an enclosing SimplePushMessage in
         * the same way.
         */
        private String actionType;
        /**
         * data is read together with actionType; what it holds depends on which action that is.
         */
        private String data;
        private String label;

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
