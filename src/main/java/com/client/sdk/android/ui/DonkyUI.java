/*
 * Manages a single process-wide UI entry object and builds the intents and fragments that open the
 * messaging screens. Each initialise call creates a new instance and passes its notification UI to
 * the core client. Either getInstance form waits for core initialisation: the no-argument form
 * blocks the calling thread, and the callback form waits on an AsyncTask background thread and
 * reports back on the UI thread. The factory methods return one of three kinds of result: an
 * intent for the shared DonkyActivity with a boolean extra, an intent for a detail activity with
 * an id extra, or a new fragment bound to a message or conversation id.
 */
package com.client.sdk.android.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.notification.ClientNotificationUI;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.chat.ConversationDetailActivity;
import com.client.sdk.android.ui.chat.ConversationDetailFragment;
import com.client.sdk.android.ui.chat.ConversationListFragment;
import com.client.sdk.android.ui.contacts.ContactsListFragment;
import com.client.sdk.android.ui.richmessage.RichMessageDetailActivity;
import com.client.sdk.android.ui.richmessage.RichMessageDetailFragment;
import com.client.sdk.android.ui.richmessage.RichMessagesListFragment;
import com.client.sdk.android.ui.settings.SettingsActivity;
import com.client.sdk.android.ui.settings.TagsActivity;
import com.client.sdk.android.ui.settings.TagsFragment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * entry point for using the UI fragments
 */
public class DonkyUI {
    /**
     * Used only to log an initialisation failure in the blocking getInstance.
     */
    private static final Logger log = LoggerFactory.getLogger(DonkyUI.class);

    /**
     * Stays null until initialise runs, and each initialise call replaces it. Both getInstance
     * forms read it.
     */
    private static DonkyUI instance;

    /**
     * Created in the private constructor. initialise hands it to the core client right after
     * construction.
     */
    private ClientNotificationUI clientNotificationUI;

    /**
     * @deprecated clients should call {@link #initialise(android.app.Application, boolean)} and then use {@link #getInstance()}
     */
    @Deprecated
    public static void initialise(Application application) {
        instance = new DonkyUI();
        // Delegates with auto login turned off.
        DonkyUI.initialise(application, false);
    }

    /**
     * This must be done before calling the class only once.
     */
    public static void initialise(Application application, boolean shouldAutoLogin) {
        // The instance must exist before the next call, because its notification UI is an argument
        // to the core client's initialise.
        instance = new DonkyUI();
        DonkyClient.initialise(application, instance.clientNotificationUI, shouldAutoLogin);
    }

    /**
     * get a Donky instance via a call back. The operations inside call back will be called once Donky has been initialised.
     */
    public static void getInstance(GetDonkyUI getDonky) {
        // AsyncTask.execute must be called on the UI thread. The callback then also runs on the UI
        // thread, from onPostExecute.
        new GetDonkyAsyncTask(getDonky).execute((Void) null);
    }

    /**
     * this must be called from the UI thread after the initialise method has been called.
     * Get the singleton class.
     */
    public static DonkyUI getInstance() {
        try {
            // A DonkyException is only logged and the instance is still returned, so the caller
            // gets no signal that waiting failed.
            instance.waitForInit();
        } catch (DonkyException e) {
            log.error("Error initialising DonkyUI.", e);
        }

        return instance;
    }

    public Intent getIntentForRichMessages(Context context) {
        Intent launch = new Intent(context, DonkyActivity.class);
        // The rich message, chat and contacts intents share one target activity and differ only in
        // which boolean extra they carry.
        launch.putExtra("messages", true);
        return launch;
    }

    /**
     * If the conversation list is enabled only return an intent.
     */
    public Intent getIntentForChatInbox(Context context) {
        // Returns null unless both flags are on. For example, chat enabled with navigation
        // disabled gives null, so the caller must check before starting an activity.
        Intent result = null;
        ConfigurationController configuration = DonkyClient.getInstance().getConfigurationController();

        if (configuration.isAppChatEnabled() && configuration.isNavigationEnabled()) {
            result = new Intent(context, DonkyActivity.class);
            result.putExtra("chat", true);

        }
        return result;
    }

    /**
     * If the app contact list is enabled only return an intent.
     */
    public Intent getIntentForAppContacts(Context context) {
        // Same rule as the chat inbox: the result is null unless app contacts and navigation are
        // both enabled.
        Intent result = null;
        ConfigurationController configuration = DonkyClient.getInstance().getConfigurationController();
        if (configuration.isAppContactsEnabled() && configuration.isNavigationEnabled()) {
            result = new Intent(context, DonkyActivity.class);
            result.putExtra("contacts", true);

        }
        return result;
    }

    public Intent getIntentForSettings(Context context) {
        // Carries no extras.
        return new Intent(context, SettingsActivity.class);
    }

    public Intent getIntentForTags(Context context) {
        return new Intent(context, TagsActivity.class);
    }

    public TagsFragment getTagsFragment() {
        return new TagsFragment();
    }

    public RichMessagesListFragment getRichMessagesListFragment() {
        return new RichMessagesListFragment();
    }

    public RichMessageDetailFragment getRichMessageDetailFragment(RichMessage richMessage) {
        RichMessageDetailFragment result = new RichMessageDetailFragment();
        // A null message is accepted and binds the fragment to a null id.
        String messageId = richMessage == null ? null : richMessage.getMessageId();
        result.setRichMessage(messageId, true);
        return result;
    }

    public Intent getIntentForRichMessageDetail(Context context, RichMessage richMessage) {
        Intent launch = new Intent(context, RichMessageDetailActivity.class);
        // Unlike the fragment variant, this needs a non-null message; null throws
        // NullPointerException here.
        launch.putExtra("messageId", richMessage.getMessageId());
        return launch;
    }

    public Intent getIntentForRichMessageReply(Context context, RichMessage richMessage) {
        // Reuses the detail intent and adds one flag. The reply and forward builders never set
        // both flags together.
        Intent launch = getIntentForRichMessageDetail(context, richMessage);
        launch.putExtra("reply", true);
        return launch;
    }

    public Intent getIntentForRichMessageForward(Context context, RichMessage richMessage) {
        Intent launch = getIntentForRichMessageDetail(context, richMessage);
        launch.putExtra("forward", true);
        return launch;
    }

    public ConversationListFragment getConversationListFragment() {
        return new ConversationListFragment();
    }

    public Intent getIntentForConversationDetail(Context context) {
        // Has no conversationId extra, unlike the overload below.
        return new Intent(context, ConversationDetailActivity.class);
    }

    public Intent getIntentForConversationDetail(Context context, ConversationThread conversationThread) {
        Intent result = new Intent(context, ConversationDetailActivity.class);
        // The thread must be non-null.
        result.putExtra("conversationId", conversationThread.getConversationId());
        return result;
    }

    /**
     * @param isAllNonStandardContactSelected - indicates if all contacts from contact list are selected
     * @param hasStandardContacts - indicates if any contact selected from standard contact list.
     */
    public Intent getIntentForNewConversation(Context context, List<Contact> contacts, boolean isAllNonStandardContactSelected, boolean hasStandardContacts) {
        Intent result = new Intent(context, ConversationDetailActivity.class);
        // Keeps the list order, one internal id per contact. An empty list gives an empty array.
        String[] cIds = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            cIds[i] = contacts.get(i).getInternalId();
        }

        result.putExtra("contactIds", cIds);
        // This key is written as a literal, while the next key comes from a constant on
        // ConversationDetailActivity.
        result.putExtra("extraContactAllNonStandardSelected", isAllNonStandardContactSelected);
        result.putExtra(ConversationDetailActivity.EXTRA_CONTACT_HAS_STANDARD_CONTACT, hasStandardContacts);
        return result;
    }

    @Deprecated
    public Intent getIntentForNewConversation(Context context, List<Contact> contacts, boolean isAllNonStandardContactSelected) {
        // Not supporting standard contact if using old api. Hence passing false.
        return getIntentForNewConversation(context, contacts, isAllNonStandardContactSelected, false);
    }


    public ContactsListFragment getContactsListFragment() {
        return new ContactsListFragment();
    }

    public ConversationDetailFragment getConversationDetailFragment(ConversationThread conversationThread) {
        ConversationDetailFragment result = new ConversationDetailFragment();
        // A null thread is allowed and binds the fragment to a null id.
        String conversationId = conversationThread == null ? null : conversationThread.getConversationId();
        result.setConversation(conversationId, true);
        return result;
    }

    /**
     * Only the initialise methods construct the object, so every instance comes from there.
     */
    private DonkyUI() {
        clientNotificationUI = new ClientNotifications();
    }

    /**
     * Both getInstance paths funnel through here. The checked exception carries the initialisation
     * failure back to them.
     */
    private void waitForInit() throws DonkyException {
        // blocks until the core controller has been initialised
        DonkyController.getInstance();
    }

    /**
     * A static nested class, so it holds no outer reference. It reads the static instance and
     * waits off the UI thread so the screen is not blocked.
     */
    private static class GetDonkyAsyncTask extends AsyncTask<Void, Void, DonkyUI> {
        private GetDonkyUI getDonky;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask orders and publishes
         * these two steps.
         */
        private DonkyException initiliseException;

        private GetDonkyAsyncTask(GetDonkyUI getDonky) {
            this.getDonky = getDonky;
        }

        @Override
        protected DonkyUI doInBackground(Void... params) {
            DonkyUI result = null;
            try {
                // The explicit null check turns a missing initialise call into an exception routed
                // to errorInitialising.
                if (instance == null) {
                    throw new DonkyException("DonkyUI has not been initilised.");
                }
                instance.waitForInit();
                result = instance;
            } catch (DonkyException e) {
                initiliseException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(DonkyUI result) {
            // result is null only when an exception was caught, so errorInitialising always
            // receives a non-null exception.
            if (result != null) {
                getDonky.onInitialised(result);
            } else {
                getDonky.errorInitialising(initiliseException);
            }
        }
    }
}
