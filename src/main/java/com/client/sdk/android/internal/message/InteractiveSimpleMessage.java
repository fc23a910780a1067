/*
 * Message that carries notification buttons, context items and analytics data. The constructor
 * starts with an empty button list and context map. Each button is an inner-class object bound to
 * its enclosing message, so it reads that message's reporting map. getReportingDataMap builds its
 * map lazily and rewrites the analytics keys from the current fields on every call. Other entries
 * put into the returned map stay between calls, but the analytics keys are always overwritten.
 */
package com.client.sdk.android.internal.message;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InteractiveSimpleMessage extends SimpleMessage {

    private String avatarAssetId;
    private String expiryTimeStamp;
    private HashMap<String, String> contextItems;
    private String buttonSetId;
    private Long utcTimeArived;
    private String externalRef;
    private String externalId;
    private String buttonSetDescription;
    private String interactionType;
    private List<NotificationButtonData> notificationButtonDataList;
    /**
     * Stays null until the first getReportingDataMap call, which creates it and then reuses the
     * same map.
     */
    private HashMap<String, String> reportingDataMap;//name-value pairs: keys for ANALYTICS
    /**
     * keys used by ANALYTICS
     */
    public static final String EXTRA_KEY_SENDER_INTERNAL_USER_ID = "EXTRA_KEY_SENDERINTERNALUSERID";
    public static final String EXTRA_KEY_MESSAGE_ID = "EXTRA_KEY_MESSAGEID";
    public static final String EXTRA_KEY_SENDER_MESSAGE_ID = "EXTRA_KEY_SENDERMESSAGEID";
    public static final String EXTRA_KEY_BUTTON_DESCRIPTION = "EXTRA_KEY_BUTTON_DESCRIPTION";
    public static final String EXTRA_KEY_RECEIVED_TIMESTAMP = "EXTRA_KEY_RECEIVED_TIMESTAMP";
    public static final String EXTRA_KEY_INTERACTION_TYPE = "EXTRA_KEY_INTERACTIONTYPE";

    /**
     * keys used by Client App
     */
    public static final String EXTRA_KEY_EXTERNAL_REF = "EXTRA_KEY_EXTERNALREF";
    public static final String EXTRA_KEY_EXTERNAL_ID = "EXTRA_KEY_EXTERNALID";
    public static final String KEY_EXTERNAL_REF = "ExternalRef";
    public static final String KEY_EXTERNAL_ID = "ExternalId";
    public static final String KEY_USER_ACTION = "KEY_USER_ACTION";
    public static final String EXTRA_KEY_USER_ACTION = "EXTRA_KEY_USER_ACTION";
    public static final String KEY_TIME_TO_INTERACTION_SECONDS = "KEY_TIME_TO_INTERACTION_SECONDS";
    public static final String KEY_INTERACTION_TIMESTAMP = "KEY_INTERACTION_TIMESTAMP";
    /**
     * Seven keys. getReportingDataMap writes six of them; EXTRA_KEY_USER_ACTION is not written
     * anywhere in this class.
     */
    public static final String[] EXTRA_KEYS_REPORTING = {EXTRA_KEY_SENDER_INTERNAL_USER_ID, EXTRA_KEY_MESSAGE_ID, EXTRA_KEY_SENDER_MESSAGE_ID, EXTRA_KEY_INTERACTION_TYPE, EXTRA_KEY_BUTTON_DESCRIPTION, EXTRA_KEY_RECEIVED_TIMESTAMP, EXTRA_KEY_USER_ACTION};

    public static final String ACTION_NAME_BUTTON_1 = "Button1";
    public static final String ACTION_NAME_BUTTON_2 = "Button2";
    public static final String ACTION_NAME_DISMISSED = "Dismissed";//swipe away ...no click

    /**
     * The action strings below are matched exactly, including case, by
     * NotificationButtonData.getInteractionType.
     */
    public static final String TYPE_ONE_BUTTON = "OneButton";
    public static final String TYPE_TWO_BUTTONS = "TwoButton";
    public static final String ACTION_OPEN = "Open";
    public static final String ACTION_EXTERNAL_URL = "ExternalUrl";
    public static final String ACTION_DISMISS = "Dismiss";
    public static final String ACTION_DEEP_LINK = "DeepLink";

    public static final String ACCEPTED_PLATFORM = "Mobile";

    /**
     * Each constant pairs with the string action constant of the same name; getInteractionType
     * converts from the string to this enum.
     */
    public enum InteractionType {
        ACTION_OPEN,
        ACTION_EXTERNAL_URL,
        ACTION_DEEP_LINK,
        ACTION_DISMISS,
    }

    /**
     * utcTimeArived may be null; getReportingDataMap then falls back to the current time.
     */
    public InteractiveSimpleMessage(String senderDisplayName, String body, Long utcTimeArived) {
        super(senderDisplayName, body);
        this.utcTimeArived = utcTimeArived;
        notificationButtonDataList = new ArrayList<NotificationButtonData>();
        contextItems = new HashMap<String, String>();
    }

    public List<NotificationButtonData> getNotificationButtonDataList() {
        return notificationButtonDataList;
    }

    /**
     * Appends in call order with no duplicate check, so adding the same button twice shows it
     * twice in the list.
     */
    public void addNotificationButtonData(NotificationButtonData clickAction) {
        this.notificationButtonDataList.add(clickAction);
    }

    /**
     * Non-static inner class, so an instance can only be created from an existing message, as in
     * message.new NotificationButtonData(...), and it keeps that message reachable.
     */
    public class NotificationButtonData {
        private String name;
        private String data;
        private String actionType;
        /**
         * Null until setPendingIntent is called; nothing in this class fills it in.
         */
        private PendingIntent pendingIntent;
        private String userActionNameForThisButtonClick;

        public NotificationButtonData(String name, String data, String actionType) {
            this.name = name;
            this.data = data;
            this.actionType = actionType;
        }

        public PendingIntent getPendingIntent() {
            return pendingIntent;
        }

        public void setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        public String getName() {
            return name;
        }

        public String getData() {
            return data;
        }

        public String getActionType() {
            return actionType;
        }

        /**
         * Any value that isn't one of the four constants gives null, including null itself and a
         * case mismatch: "deeplink" returns null while "DeepLink" returns ACTION_DEEP_LINK.
         */
        public InteractionType getInteractionType() {
            if (ACTION_DEEP_LINK.equals(actionType)) {
                return InteractionType.ACTION_DEEP_LINK;
            } else if (ACTION_DISMISS.equals(actionType)) {
                return InteractionType.ACTION_DISMISS;
            } else if (ACTION_EXTERNAL_URL.equals(actionType)) {
                return InteractionType.ACTION_EXTERNAL_URL;
            } else if (ACTION_OPEN.equals(actionType)) {
                return InteractionType.ACTION_OPEN;
            }
            return null;
        }

        public HashMap<String, String> getReportingDataMap() {
            // Calls through to the enclosing message, so this also refreshes that message's
            // analytics keys; every button on one message shares the same map.
            return InteractiveSimpleMessage.this.getReportingDataMap();
        }

        public String getUserActionNameForThisButtonClick() {
            return userActionNameForThisButtonClick;
        }

        public void setUserActionNameForThisButtonClick(String userActionNameForThisButtonClick) {
            this.userActionNameForThisButtonClick = userActionNameForThisButtonClick;
        }
    }

    public String getAvatarAssetId() {
        return avatarAssetId;
    }

    public void setAvatarAssetId(String avatarAssetId) {
        this.avatarAssetId = avatarAssetId;
    }

    public String getExpiryTimeStamp() {
        return expiryTimeStamp;
    }

    public void setExpiryTimeStamp(String expiryTimeStamp) {
        this.expiryTimeStamp = expiryTimeStamp;
    }

    public HashMap<String, String> getContextItems() {
        return contextItems;
    }

    /**
     * Replaces the map the constructor created; passing null makes getContextItems return null.
     */
    public void setContextItems(HashMap<String, String> contextItems) {
        this.contextItems = contextItems;
    }

    public String getButtonSetId() {
        return buttonSetId;
    }

    public void setButtonSetId(String buttonSetId) {
        this.buttonSetId = buttonSetId;
    }

    public Long getUtcTimeArived() {
        return utcTimeArived;
    }

    public void setUtcTimeArived(Long utcTimeArived) {
        this.utcTimeArived = utcTimeArived;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getButtonSetDescription() {
        return buttonSetDescription;
    }

    public void setButtonSetDescription(String buttonSetDescription) {
        this.buttonSetDescription = buttonSetDescription;
    }

    /**
     * A free-form string, separate from a button's InteractionType enum; getReportingDataMap
     * copies it as it stands.
     */
    public String getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    /**
     * @return containing analytics properties.  NB this also contains non-analytics data collected at runtime
     */
    public HashMap<String, String> getReportingDataMap() {
        // Lazy creation keeps one map per message, so extra entries added by callers survive later
        // calls.
        if (reportingDataMap == null) {
            reportingDataMap = new HashMap<>();
        }
        // These puts run on every call and overwrite any earlier values under the same keys; a
        // field that is null is stored as a null value.
        reportingDataMap.put(EXTRA_KEY_SENDER_INTERNAL_USER_ID, this.getSenderInternalUserId());
        reportingDataMap.put(EXTRA_KEY_MESSAGE_ID, this.getMessageId());
        reportingDataMap.put(EXTRA_KEY_SENDER_MESSAGE_ID, this.getSenderMessageId());
        reportingDataMap.put(EXTRA_KEY_BUTTON_DESCRIPTION, this.buttonSetDescription);
        // With utcTimeArived = 1500 the entry is "1500". With null, the entry is the current
        // millis, so it can differ from one call to the next.
        if (utcTimeArived != null) {
            reportingDataMap.put(EXTRA_KEY_RECEIVED_TIMESTAMP, this.utcTimeArived.toString());
        } else {
            reportingDataMap.put(EXTRA_KEY_RECEIVED_TIMESTAMP, Long.toString(System.currentTimeMillis()));
        }
        reportingDataMap.put(EXTRA_KEY_INTERACTION_TYPE, this.interactionType);
        return reportingDataMap;
    }
}
