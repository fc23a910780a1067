/*
 * Builds outbound notification records that are stored in an ORMLite table and later sent to a
 * server. Each static factory creates an instance with a notification id, either taken from a
 * server notification or freshly made by IdHelper. It stores a Type name as the type and fills a
 * private inner payload object from its inputs. The payload is serialized with Gson into the data
 * string, and the SerializedName annotations give the JSON keys. Epoch-millisecond inputs become
 * UTC date strings through getUTCDateStringFromUTCLongValue, and sendTries counts delivery
 * attempts for the DAO's retry filter.
 */
package com.client.sdk.android.internal.database;

import com.client.sdk.android.internal.TriggerControllerInternal;
import com.client.sdk.android.internal.database.message.ChatMessage;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.Message;
import com.client.sdk.android.internal.database.triggers.TriggerThirdParty;
import com.client.sdk.android.internal.message.SimpleMessage;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.utils.IdHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Client sdk app notification
 *
 */

@DatabaseTable(tableName = "ClientNotification")
public class ClientNotification {

    /**
     * Shared by the static factories and helpers below for debug and error output.
     */
    protected static final Logger log = LoggerFactory.getLogger(ClientNotification.class);

    /**
     * ORMLite assigns this key on insert, so a freshly built notification carries 0 until it has
     * been stored.
     */
    @DatabaseField(generatedId = true, columnName = "Id")
    protected long id;

    /**
     * For acknowledgements and received-message updates this is the server's id; for locally
     * originated notifications it is a new IdHelper id. The DAO's queryForExisting matches on this
     * column together with Type.
     */
    @SerializedName("ServerNotificationId")
    @DatabaseField(columnName = "NotificationId")
    protected String notificationId;

    /**
     * JSON text produced by the factories; ackFor stores an empty object "{}".
     */
    @SerializedName("Data")
    @DatabaseField(columnName = "Data")
    protected String data;

    /**
     * Holds a Type enum name as text, for example "MSGREAD", rather than an ordinal.
     */
    @SerializedName("Type")
    @DatabaseField(columnName = "Type")
    protected String type;

    /**
     * Set to construction time in epoch milliseconds. The DAO orders pending rows ascending on
     * this column, so older notifications are picked first.
     */
    @DatabaseField(columnName = "Created")
    protected long created = System.currentTimeMillis();

    /**
     * Starts at 0. queryForAllToSend keeps rows with SendTries below maxRetries + 1, so with
     * maxRetries 3 rows having 0 to 3 tries are returned and a row with 4 is skipped.
     */
    @DatabaseField(columnName = "SendTries")
    protected int sendTries;

    /**
     * No-argument constructor that ORMLite uses when it builds rows read from the table; stored
     * column values then overwrite the field defaults.
     */
    public ClientNotification() {

    }

    /**
     * Sets only the id; type and data are left null until a factory fills them.
     */
    public ClientNotification(String notificationId) {
        this();
        this.notificationId = notificationId;
    }

    /**
     * Gets the unique id
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the notification id that was from the original server notification. This is sent
     * back to the server when acknowledged.
     * @return
     */
    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Gets the notification data
     * @return
     */
    public String getData() {
        return data;
    }

    public void setData(String data){
        this.data = data;
    }

    /**
     * Gets the notification type
     * @return
     */
    public String getType() {
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Gets the UTC timestamp when this notification was created
     * @return
     */
    public long getCreated() {
        return created;
    }

    /**
     * Gets the number of tries this has been sent to the server.
     * @return
     */
    public int getSendTries() { return sendTries; }

    /**
     * Changes only the in-memory count; the table sees it once the object is updated through the
     * DAO.
     */
    public void incrementSendTries() { sendTries++; }


    /**
     *
     * Static helpers
     */

    public enum Type {
        /**
         * These names are what the type column stores, so renaming a constant changes the value
         * written for new rows.
         */
        NOTIFYACK,
        MSGRECEIVED,
        GROUPMSGREC,
        MSGREAD,
        APPLAUNCH,
        APPSESSION,
        MSGSHARED,
        PUSHUSERACTION,
        TRIGGEREXECUTED,
        EXECUTETHIRDPARTYTRIGGERS;

        /**
         * This overloads equals with a String parameter and does not override Object.equals.
         * Type.MSGREAD.equals("MSGREAD") is true, but the same call made through an Object-typed
         * argument uses the enum's own equals and is false.
         */
        public boolean equals(String type) {
            return this.toString().equals(type);
        }
    }

    /**
     * Reuses the server's notification id so the acknowledgement can be matched to what was
     * delivered; there is no payload, hence "{}".
     */
    public static ClientNotification ackFor(NotificationResponse.ServerNotification serverNotification) {
        ClientNotification n = new ClientNotification(serverNotification.getNotificationId());
        n.type = Type.NOTIFYACK.toString();
        n.data = "{}";
        return n;
    }

    /**
     * Which forMessage overload runs is picked at compile time from the static type of the message
     * argument.
     */
    public static ClientNotification forMessageReceived(NotificationResponse.ServerNotification serverNotification, RichMessage richMessage) {
        return forMessage(serverNotification.getNotificationId(), richMessage, Type.MSGRECEIVED);
    }

    public static ClientNotification forMessageReceived(NotificationResponse.ServerNotification serverNotification, ChatMessage chatMessage) {
        return forMessage(serverNotification.getNotificationId(), chatMessage, Type.MSGRECEIVED);
    }

    /**
     * Group messages are reported as GROUPMSGREC instead of MSGRECEIVED but carry the same
     * MessageUpdate payload.
     */
    public static ClientNotification forMessageReceived(NotificationResponse.ServerNotification serverNotification, GroupMessage chatMessage) {
        return forMessage(serverNotification.getNotificationId(), chatMessage, Type.GROUPMSGREC);
    }

    /**
     * A read receipt starts on the device, so it gets a newly generated id instead of a server
     * one.
     */
    public static ClientNotification forMessageRead(ChatMessage chatMessage){
        String notificationId = IdHelper.generateId();
        return forMessage(notificationId, chatMessage, Type.MSGREAD);
    }

    public static ClientNotification forSimpleMessageReceived(NotificationResponse.ServerNotification serverNotification, SimpleMessage simpleMessage) {
        return forMessage(serverNotification.getNotificationId(), simpleMessage, Type.MSGRECEIVED);
    }

    /**
     * Used for SimpleMessage inputs; the payload always reports receivedExpired as false.
     */
    private static ClientNotification forMessage(String notificationId, SimpleMessage simpleMessage, Type type) {
        ClientNotification n = new ClientNotification(notificationId);
        n.type = type.toString();

        // A new default Gson instance is built on each call; with default settings, fields that
        // are null are left out of the JSON.
        Gson gson = new GsonBuilder().create();
        MessageUpdate u = createSimpleMessageUpdate(n, simpleMessage);

        n.data = gson.toJson(u);
        return n;
    }

    public static ClientNotification forMessageRead(RichMessage richMessage){
        String notificationId = IdHelper.generateId();
        return forMessage(notificationId, richMessage, Type.MSGREAD);
    }

    /**
     * The recipient text is copied unchanged into the SharedTo key; the share time is taken when
     * this is called.
     */
    public static ClientNotification forMessageShared(RichMessage richMessage, String sharedTo){

        String notificationId = IdHelper.generateId();
        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.MSGSHARED.toString();

        Gson gson = new GsonBuilder().create();
        MessageShared messageShared = createMessageShared(n, richMessage, sharedTo);

        n.data = gson.toJson(messageShared);

        return n;
    }

    /**
     * Builds a MessageUpdate payload from a RichMessage, including the message's expired flag.
     */
    private static ClientNotification forMessage(String notificationId, RichMessage richMessage, Type type) {
        ClientNotification n = new ClientNotification(notificationId);
        n.type = type.toString();

        Gson gson = new GsonBuilder().create();
        MessageUpdate u = createMessageUpdate(n, richMessage);

        n.data = gson.toJson(u);
        return n;
    }

    /**
     * Shared by ChatMessage and GroupMessage inputs; the type argument decides between
     * MSGRECEIVED, GROUPMSGREC and MSGREAD.
     */
    private static ClientNotification forMessage(String notificationId, Message<?> chatMessage, Type type) {
        ClientNotification n = new ClientNotification(notificationId);
        n.type = type.toString();

        Gson gson = new GsonBuilder().create();
        MessageUpdate u = createMessageUpdate(n, chatMessage);

        n.data = gson.toJson(u);
        return n;
    }

    /**
     * Formats epoch milliseconds as an ISO 8601 style string in UTC. For example, 0 gives
     * "1970-01-01T00:00:00" followed by the zone offset text. A fresh formatter is built on each
     * call, so no formatter instance is shared between callers.
     */
    public static String getUTCDateStringFromUTCLongValue(long dateLong){
        // ISO 8601 format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // Set the timezone of your output UTC date and time
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Format the given time stamp as a UTC date string
        String strTimeUTC = sdf.format(new Date(dateLong));

        // The level check avoids building the two date strings when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("Date  "+new Date(dateLong).toString() + " converted to UTC : "+strTimeUTC);

        return strTimeUTC;
    }



    /***
     *
     * App Start/Stop Messages
     *
     */

    public enum AppStartTriggerType {
        /**
         * The JSON carries these integer codes, not the enum names, in SessionTrigger.
         */
        None(1),
        Notification(2);

        private int value;
        AppStartTriggerType(int value){
            this.value = value;
        }

        public int getValue(){ return value; }
    }

    /**
     * Records a launch as APPLAUNCH with the launch time formatted in UTC.
     */
    public static ClientNotification forAppStart(Long time, AppStartTriggerType trigger) {
        String notificationId = IdHelper.generateId();
        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.APPLAUNCH.toString();

        Gson gson = new GsonBuilder().create();
        AppStart u = createAppStart(n, time, trigger);

        n.data = gson.toJson(u);
        return n;
    }

    /**
     * The payload is created through the notification instance because AppStart is an inner class.
     * The OperatingSystem value is fixed to "Android".
     */
    private static AppStart createAppStart(ClientNotification n, Long time, AppStartTriggerType trigger) {
        AppStart u = n.new AppStart();

        u.launchTime = getUTCDateStringFromUTCLongValue(time);
        u.sessionTrigger = trigger.getValue();
        u.operatingSystem = "Android";

        return u;
    }

    /**
     * Serialized as LaunchTimeUtc, SessionTrigger and OperatingSystem.
     */
    private class AppStart {
        @SerializedName("LaunchTimeUtc")
        private String launchTime;
        @SerializedName("SessionTrigger")
        private int sessionTrigger;
        @SerializedName("OperatingSystem")
        private String operatingSystem;
    }

    /**
     * Reports a whole session as APPSESSION; both ends of the session are formatted separately as
     * UTC strings.
     */
    public static ClientNotification forAppStop(long startTime, long stopTime, AppStartTriggerType trigger) {
        String notificationId = IdHelper.generateId();

        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.APPSESSION.toString();

        Gson gson = new GsonBuilder().create();
        AppStop u = createAppStop(n, startTime, stopTime, trigger);

        n.data = gson.toJson(u);
        return n;
    }

    /**
     * The long arguments are boxed to Long here and formatted one after the other with the same
     * helper.
     */
    private static AppStop createAppStop(ClientNotification n, Long startTime, Long stopTime, AppStartTriggerType trigger){
        AppStop u = n.new AppStop();

        u.startTime = getUTCDateStringFromUTCLongValue(startTime);
        u.endTime = getUTCDateStringFromUTCLongValue(stopTime);
        u.sessionTrigger = trigger.getValue();
        u.operatingSystem = "Android";

        return u;
    }

    /**
     * Serialized as StartTimeUtc, EndTimeUtc, SessionTrigger and OperatingSystem.
     */
    private class AppStop {
        @SerializedName("StartTimeUtc")
        private String startTime;
        @SerializedName("EndTimeUtc")
        private String endTime;
        @SerializedName("SessionTrigger")
        private int sessionTrigger;
        @SerializedName("OperatingSystem")
        private String operatingSystem;
    }

    /***
     *
     * User Action
     *
     */
    public static ClientNotification forPushUserAction(long currentTime, HashMap<String, String> reportingData,
                                                       HashMap<String, String> contextItems) {
        // If createUserAction returns null, Gson turns that null into the text "null", so the
        // stored data is "null" rather than an object.
        String notificationId = IdHelper.generateId();
        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.PUSHUSERACTION.toString();

        Gson gson = new GsonBuilder().create();
        UserAction u = createUserAction(n, currentTime, reportingData, contextItems);

        n.data = gson.toJson(u);
        return n;
    }

    /***
     *
     * Trigger Execution Message
     *
     */

    public static ClientNotification forTriggerExecuted(TriggerThirdParty trigger,
                                                       List<TriggerControllerInternal.TriggerActionExecutedData> actionsExecuted,
                                                       boolean isFirstExecution,
                                                       android.location.Location location,
                                                       HashMap<String, String> customData,
                                                       String eventId){

        // The execution time is read from the clock here, not taken from the trigger or the
        // actions.
        String notificationId = IdHelper.generateId();

        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.TRIGGEREXECUTED.toString();

        Gson gson = new GsonBuilder().create();

        // A null trigger makes createTriggerExecuted return null, which Gson writes as the text
        // "null".
        TriggerExecuted u = createTriggerExecuted(n, System.currentTimeMillis(), trigger,
                actionsExecuted, isFirstExecution, location, customData, eventId);

        n.data = gson.toJson(u);
        return n;
    }

    public static ClientNotification forThirdPartyTriggerExecuted(String triggerKey,
                                                        LinkedList<TriggerControllerInternal.TriggerActionExecutedData> actionsExecuted,
                                                        HashMap<String, String> customData,
                                                        android.location.Location location){

        // Third-party executions are keyed by a trigger key string instead of a trigger object and
        // carry no event id or first-execution flag.
        String notificationId = IdHelper.generateId();

        ClientNotification n = new ClientNotification(notificationId);
        n.type = Type.EXECUTETHIRDPARTYTRIGGERS.toString();

        Gson gson = new GsonBuilder().create();

        // A null triggerKey yields a null payload, and the data then becomes "null".
        ThirdPartyTriggerExecuted u = createThirdPartyTriggerExecuted(n, System.currentTimeMillis(), triggerKey,
                actionsExecuted, customData, location);

        n.data = gson.toJson(u);
        return n;
    }


    /**
     * Returns null for a null trigger; otherwise it copies the trigger id and type and converts
     * every action into an inner record, keeping list order. Each action timestamp becomes a UTC
     * string. A null action list gives an empty list, so the JSON holds []. A null location gives
     * a Location with both values null, which default Gson writes as {}.
     */
    private static TriggerExecuted createTriggerExecuted(ClientNotification n, long timeTriggered, TriggerThirdParty trigger,
                                                         List<TriggerControllerInternal.TriggerActionExecutedData> actionsExecuted,
                                                         boolean isFirstExecution, android.location.Location location, HashMap<String, String> customData,
                                                         String eventId){
        TriggerExecuted u = null;

        if (trigger == null){
            if (log.isDebugEnabled())
                log.debug("Can't create TriggerExecuted from null Trigger");

            return u;
        }

        u = n.new TriggerExecuted();

        u.triggerId = trigger.getTriggerId();
        u.triggerType = trigger.getTriggerType();

        u.eventId = eventId;
        // Boxes the time so it can go through the same UTC formatter as the action timestamps.
        u.timeStamp = getUTCDateStringFromUTCLongValue(new Long(timeTriggered));

        // Always creates a list so ActionsExecuted appears in the JSON even when nothing ran.
        u.actionsExecuted = new LinkedList<>();
        if (actionsExecuted != null){
            for (TriggerControllerInternal.TriggerActionExecutedData triggerActionExecutedData : actionsExecuted){
                u.actionsExecuted.add(n.new TriggerActionExecutedData(triggerActionExecutedData.getActionType(),
                        getUTCDateStringFromUTCLongValue(triggerActionExecutedData.getTimeStamp())));
            }
        }

        u.isFirstExecution = isFirstExecution;

        if (location != null) {
            u.location = n.new Location(new Double(location.getLatitude()), new Double(location.getLongitude()));
        } else {
           u.location = n.new Location(null, null);
        }

        // Entries are copied one by one into a new map; a null input leaves it empty.
        u.customData = new HashMap<>();

        if (customData != null){
            for (String key : customData.keySet()){
                u.customData.put(key, customData.get(key));
            }
        }

        return  u;
    }

    /**
     * Same conversion steps as createTriggerExecuted, but it checks triggerKey for null and copies
     * customData with the HashMap copy constructor.
     */
    private static ThirdPartyTriggerExecuted createThirdPartyTriggerExecuted(ClientNotification n, Long time, String triggerKey,
                                                         LinkedList<TriggerControllerInternal.TriggerActionExecutedData> actionsExecuted,
                                                         HashMap<String, String> customData,
                                                         android.location.Location location){
        ThirdPartyTriggerExecuted u = null;

        if (triggerKey == null){
            if (log.isDebugEnabled()){
                log.debug("Can't create ThirdPartyTriggerExecuted from null TriggerKey");
            }
            return u;
        }

        u = n.new ThirdPartyTriggerExecuted();

        u.triggerKey = triggerKey;

        u.timeStamp = getUTCDateStringFromUTCLongValue(new Long(time));

        u.actionsExecuted = new LinkedList<>();

        if (actionsExecuted != null){
            for (TriggerControllerInternal.TriggerActionExecutedData triggerActionExecutedData : actionsExecuted){
                u.actionsExecuted.add(n.new TriggerActionExecutedData(triggerActionExecutedData.getActionType(),
                        getUTCDateStringFromUTCLongValue(triggerActionExecutedData.getTimeStamp())));
            }
        }

        // Latitude and longitude are boxed to Double so the same Location type can also hold
        // nulls.
        if (location != null)
            u.location = n.new Location(new Double(location.getLatitude()), new Double(location.getLongitude()));
        else
            u.location = n.new Location(null, null);

        u.customData = customData != null ? new HashMap<>(customData) : new HashMap<String, String>();

        return u;
    }


    /**
     * Returns null when reportingData is null. Each required key that is missing clears
     * isCreatedSuccessfully without stopping, so every field present is still read before the
     * final decision. The required keys are the button description, interaction type, message id,
     * sender internal user id, sender message id, user action and received timestamp.
     */
    private static UserAction createUserAction(ClientNotification n, Long time, HashMap<String, String> reportingData,
                                               HashMap<String, String> contextItems){

        if (reportingData == null)
            return null;

        UserAction u = n.new UserAction();

        boolean isCreatedSuccessfully = true;


        if (reportingData.containsKey("EXTRA_KEY_BUTTON_DESCRIPTION")) {
            u.buttonDescription = reportingData.get("EXTRA_KEY_BUTTON_DESCRIPTION");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_INTERACTIONTYPE")) {
            u.interactionType = reportingData.get("EXTRA_KEY_INTERACTIONTYPE");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_MESSAGEID")) {
            u.messageId = reportingData.get("EXTRA_KEY_MESSAGEID");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_SENDERINTERNALUSERID")) {
            u.senderInternalUserId = reportingData.get("EXTRA_KEY_SENDERINTERNALUSERID");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_SENDERMESSAGEID")) {
            u.senderMessageId = reportingData.get("EXTRA_KEY_SENDERMESSAGEID");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_USER_ACTION")) {
            u.userAction = reportingData.get("EXTRA_KEY_USER_ACTION");
        } else {
            isCreatedSuccessfully = false;
        }

        if (reportingData.containsKey("EXTRA_KEY_USER_ACTION")) {
            u.userAction = reportingData.get("EXTRA_KEY_USER_ACTION");
        } else {
            isCreatedSuccessfully = false;
        }

        // The received timestamp is expected to be decimal epoch milliseconds. A value that does
        // not parse is logged, leaves sent null and so marks the payload as failed.
        if (reportingData.containsKey("EXTRA_KEY_RECEIVED_TIMESTAMP")) {
            if (time != null) {
                Long now = time.longValue();
                Long sent = null;
                String strSent = reportingData.get("EXTRA_KEY_RECEIVED_TIMESTAMP");
                if (strSent != null) {
                    try {
                        sent = new Long(Long.parseLong(strSent));
                    } catch (NumberFormatException e) {
                        log.error("Error parsing push message sent date.");
                    }
                }
                if (sent != null) {

                    u.msgSentTimeStamp = getUTCDateStringFromUTCLongValue(sent);

                    try {
                        // Time to interaction is the difference in whole seconds, truncated by
                        // long division. For example, now 1,000,000 and sent 995,500 give 4,500 /
                        // 1000 = 4.
                        u.timeToInteractionSeconds = (int) ((now - sent) / 1000L);
                    } catch (Exception e) {
                        log.error("Error calculating push message time to ineraction.");
                    }
                } else {
                    isCreatedSuccessfully = false;
                }

            }
        } else {
            isCreatedSuccessfully = false;
        }

        // The interaction moment is the time argument, formatted in UTC.
        u.interactionTimeStamp = getUTCDateStringFromUTCLongValue(time);
        // Context items are copied into a new map for the payload.
        u.contextItems = new HashMap<>(contextItems);
        u.operatingSystem = "Android";

        // Any missing required value discards the whole payload.
        if (!isCreatedSuccessfully)
            u = null;

        return u;
    }

    /**
     * TimeToInteractionSeconds stays 0 when no sent time was parsed.
     */
    private class UserAction {
        @SerializedName("MessageId")
        private String messageId;
        @SerializedName("SenderMessageId")
        private String senderMessageId;
        @SerializedName("SenderInternalUserId")
        private String senderInternalUserId;
        @SerializedName("UserAction")
        private String userAction;
        @SerializedName("InteractionType")
        private String interactionType;
        @SerializedName("ButtonDescription")
        private String buttonDescription;
        @SerializedName("TimeToInteractionSeconds")
        private int timeToInteractionSeconds;
        @SerializedName("InteractionTimeStamp")
        private String interactionTimeStamp;
        @SerializedName("MsgSentTimeStamp")
        private String msgSentTimeStamp;
        @SerializedName("ContextItems")
        private HashMap<String, String> contextItems;
        @SerializedName("OperatingSystem")
        private String operatingSystem;
    }

    /***
     *
     * Message Shared
     *
     */

    private static MessageShared createMessageShared(ClientNotification n, RichMessage richMessage, String sharedTo){

        // The share time is taken from the clock now, while the original send time comes from the
        // rich message.
        String dateCurrent = getUTCDateStringFromUTCLongValue(System.currentTimeMillis());
        String dateOrgMessage = getUTCDateStringFromUTCLongValue(richMessage.getSentTimestamp());

        // Type, Scope and Direction are fixed strings for every shared rich message.
        MessageShared messageShared = n.new MessageShared();
        messageShared.messageId = richMessage.getMessageId();
        messageShared.type = "Rich";
        messageShared.scope = "A2P";
        messageShared.externalRef = richMessage.getExternalRef();
        messageShared.direction = "Outbound";
        messageShared.originalMessageSentTimeUtc = dateOrgMessage;
        messageShared.sharedTo = sharedTo;
        messageShared.sharedTimeUtc = dateCurrent;

        return messageShared;
    }

    /**
     * Copies the message's ids and its expired state into the update.
     */
    private static MessageUpdate createMessageUpdate(ClientNotification n, RichMessage richMessage) {
        MessageUpdate u = n.new MessageUpdate();
        u.messageId = richMessage.getMessageId();
        u.senderInternalUserId = richMessage.getSenderInternalUserId();
        u.senderMessageId = richMessage.getSenderMessageId();
        u.receivedExpired = richMessage.isExpired();
        return u;
    }

    /**
     * SimpleMessage provides no expired state here, so it is always reported as not expired.
     */
    private static MessageUpdate createSimpleMessageUpdate(ClientNotification n, SimpleMessage simpleMessage) {
        MessageUpdate u = n.new MessageUpdate();
        u.messageId = simpleMessage.getMessageId();
        u.senderInternalUserId = simpleMessage.getSenderInternalUserId();
        u.senderMessageId = simpleMessage.getSenderMessageId();
        u.receivedExpired = false;
        return u;
    }

    /**
     * Used for any Message subtype, with the same fields as the RichMessage variant.
     */
    private static MessageUpdate createMessageUpdate(ClientNotification n, Message<?> chatMessage) {
        MessageUpdate u = n.new MessageUpdate();
        u.messageId = chatMessage.getMessageId();
        u.senderInternalUserId = chatMessage.getSenderInternalUserId();
        u.senderMessageId = chatMessage.getSenderMessageId();
        u.receivedExpired = chatMessage.isExpired();
        return u;
    }

    /**
     * Message received/read - The message update sent to the server
     */

    private class MessageUpdate {
        /**
         * Payload for received and read updates: MessageId, SenderMessageId, SenderInternalUserId
         * and ReceivedExpired.
         */
        @SerializedName("MessageId")
        private String messageId;
        @SerializedName("SenderMessageId")
        private String senderMessageId;
        @SerializedName("SenderInternalUserId")
        private String senderInternalUserId;
        @SerializedName("ReceivedExpired")
        private boolean receivedExpired;
    }

    /**
     * Payload for MSGSHARED notifications; both time fields are UTC strings.
     */
    private class MessageShared {
        @SerializedName("MessageId")
        private String messageId;
        @SerializedName("Type")
        private String type;
        @SerializedName("Scope")
        private String scope;
        @SerializedName("ExternalRef")
        private String externalRef;
        @SerializedName("Direction")
        private String direction;
        @SerializedName("OriginalMessageSentTimeUtc")
        private String originalMessageSentTimeUtc;
        @SerializedName("SharedTo")
        private String sharedTo;
        @SerializedName("SharedTimeUtc")
        private String sharedTimeUtc;
    }

    /**
     * Uses boxed Double so a missing location can be stored as two nulls, which default Gson
     * leaves out.
     */
    private class Location {
        @SerializedName("Latitude")
        private Double latitude;
        @SerializedName("Longitude")
        private Double longitude;

        public Location(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }


    }

    /**
     * Payload for TRIGGEREXECUTED. ActionsExecuted and CustomData are always non-null once built
     * by createTriggerExecuted.
     */
    private class TriggerExecuted {

        @SerializedName("TriggerId")
        private String triggerId;

        @SerializedName("TriggerType")
        private String triggerType;

        @SerializedName("EventId")
        private String eventId;

        @SerializedName("TimeStamp")
        private String timeStamp;

        @SerializedName("ActionsExecuted")
        private List<TriggerActionExecutedData> actionsExecuted;

        @SerializedName("IsFirstExecution")
        private boolean isFirstExecution;

        @SerializedName("Location")
        private Location location;

        @SerializedName("CustomData")
        private Map<String, String> customData;

    }

    /**
     * Payload for EXECUTETHIRDPARTYTRIGGERS, keyed by TriggerKey with no EventId or
     * IsFirstExecution.
     */
    private class ThirdPartyTriggerExecuted {

        @SerializedName("TriggerKey")
        private String triggerKey;

        @SerializedName("TimeStamp")
        private String timeStamp;

        @SerializedName("ActionsExecuted")
        private List<TriggerActionExecutedData> actionsExecuted;

        @SerializedName("Location")
        private Location location;

        @SerializedName("CustomData")
        private Map<String, String> customData;

    }

    /**
     * A local serializable form of an executed action, separate from the TriggerControllerInternal
     * type with the same name. Its timestamp is already formatted as a UTC string.
     */
    private class TriggerActionExecutedData {

        @SerializedName("ActionType")
        private String actionType;

        @SerializedName("TimeStamp")
        private String timeStamp;

        public TriggerActionExecutedData(String actionType, String timeStamp){
            this.actionType = actionType;
            this.timeStamp = timeStamp;
        }
    }
}
