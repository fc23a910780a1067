/*
 * Shows one rich message in a web view and switches the shared contacts and reply box between two
 * modes: replying to its sender and forwarding the message with a comment. setRichMessage,
 * setForwarding, the saved state and the activity's intent change the message or the mode. Every
 * such change ends in refresh. refresh does nothing until the view exists, then redraws the mode,
 * the web view and the forwarded-by banner and marks the message read. Replies go to the rich
 * message controller and open the conversation they create. Forwards report back through a
 * listener that returns to the message view on success, and failures become toasts, or a login
 * check when the call is forbidden.
 */
package com.client.sdk.android.ui.richmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyForbiddenException;
import com.client.sdk.android.core.common.DonkyMessageExpiredException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.DonkyUI;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.ToAndReplyFragment;
import com.client.sdk.android.ui.utils.UIUtils;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a rich message. Its sender can be replied to (which opens the conversation with them),
 * the message forwarded to chosen contacts with a comment, and shared. A message that was
 * forwarded to the user shows who forwarded it, with their comment and a way to reply to them.
 * The message can be set before the view is created.
 */
public class RichMessageDetailFragment extends ToAndReplyFragment {

    /**
     * Option menu item ids that RichMessageDetailActivity adds.
     */
    private static final int MENU_ITEM_SHARE = 1;
    private static final int MENU_ITEM_FORWARD = 3;

    /**
     * Keys of the saved instance state; only the message id is saved, and onCreate loads the
     * message again from the controller.
     */
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_FORWARDING = "forwarding";

    /**
     * Recorded as where the message was shared, since the app picked in the chooser is not known
     * here.
     */
    private static final String SHARED_TO_UNKNOWN = "unknown";

    private final Logger log = LoggerFactory.getLogger(RichMessageDetailFragment.class);

    private RichMessageController richMessageController;
    private ConfigurationController configurationController;

    /**
     * The message shown, or null when none is set.
     */
    private RichMessage richMessage;
    /**
     * Forwarding asked for; it takes effect only while canForward is true (see
     * isForwardingMessage), so an expired message shows normally even with this set.
     */
    private boolean forwarding;
    /**
     * Clearing of the reply box asked for by setRichMessage; it is kept until refresh runs with
     * the views in place, which may be after onCreateView.
     */
    private boolean doClearReply;
    /**
     * The user asked to reply (the "reply" extra): the reply box takes the focus once shown.
     */
    private boolean replyRequested;
    /**
     * The forwarded-by banner was closed for the message shown.
     */
    private boolean forwardedByClosed;

    /**
     * These views are null until the view is created, which is why refresh and updateDetailView
     * check before using them.
     */
    private View contactsViewParent;
    private View forwardedByView;
    private TextView forwardedByText;
    private TextView forwardedMessageText;
    private View forwardedReplyButton;
    private WebView webView;

    /**
     * Takes both controllers from the DonkyClient singleton; Android re-creates fragments through
     * this public no-argument constructor, so the controllers cannot come in as arguments.
     */
    public RichMessageDetailFragment() {
        DonkyClient dc = DonkyClient.getInstance();
        this.richMessageController = dc.getRichMessageController();
        this.configurationController = dc.getConfigurationController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the share and forward items the activity adds to the options menu.
        setHasOptionsMenu(true);
        // Only after a re-creation with no message set: the saved id is loaded while refresh still
        // does nothing, then the saved mode is restored after it, because setRichMessage clears
        // forwarding for an empty id.
        if (richMessage == null && savedInstanceState != null) {
            setRichMessage(savedInstanceState.getString(KEY_MESSAGE_ID), false);
            forwarding = savedInstanceState.getBoolean(KEY_FORWARDING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        contactsViewParent = v.findViewById(R.id.dk_contacts_view_parent);

        Activity activity = getActivity();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            // Read on every view creation; showMessage clears it once the focus is given, so the
            // keyboard opens only once.
            replyRequested = extras.getBoolean(RichMessageDetailActivity.EXTRA_RICH_MESSAGE_REPLY, false);
            // Any value asks for forwarding, as in RichMessageDetailActivity.
            if (savedInstanceState == null && extras.containsKey(RichMessageDetailActivity.EXTRA_RICH_MESSAGE_FORWARD)) {
                forwarding = true;
            }
        }

        // This is the first refresh that can draw anything, as the views exist only now; loadState
        // then gets the saved instance state.
        refresh();
        loadState(savedInstanceState);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no message nothing is written, and onCreate then finds nothing to load.
        if (richMessage != null) {
            outState.putString(KEY_MESSAGE_ID, richMessage.getMessageId());
        }
        outState.putBoolean(KEY_FORWARDING, forwarding);
    }

    /**
     * Shows the rich message with this id, or nothing for an empty id. Replacing a message shown
     * before ends forwarding; the first message keeps a forwarding asked for by the intent.
     *
     * @param andClearReply true to empty the reply box
     */
    public void setRichMessage(String messageId, boolean andClearReply) {
        // An empty or null id clears the message and the mode. Example: with message A shown and
        // forwarding on, setRichMessage(B) ends forwarding and loads B, while setRichMessage(A)
        // reloads nothing, keeps the mode and a closed banner, and only refreshes.
        if (TextUtils.isEmpty(messageId)) {
            richMessage = null;
            forwarding = false;
        } else if (richMessage == null || !messageId.equals(richMessage.getMessageId())) {
            // For the first message richMessage is still null, so a forward asked for by the
            // intent survives.
            if (richMessage != null) {
                forwarding = false;
            }
            // Only a new message can ask for the reply box to be cleared; the request waits in
            // doClearReply until refresh can act on it.
            doClearReply = andClearReply;
            // If the controller returns null, the fragment behaves as with no message.
            richMessage = richMessageController.getRichMessage(messageId);
            // A new message shows its forwarded-by banner again even if the previous one's was
            // closed.
            forwardedByClosed = false;
        }
        refresh();
    }

    /**
     * Switches to forwarding: the contacts to forward to are chosen and the reply box takes the
     * comment sent with the message.
     */
    public void setForwarding() {
        // The flag alone changes nothing visible when the message cannot be forwarded, because
        // isForwardingMessage also needs canForward.
        forwarding = true;
        refresh();
    }

    public boolean isForwarding() {
        return forwarding;
    }

    public boolean canForward() {
        // Expired messages cannot be forwarded even when the message allows it.
        return richMessage != null && richMessage.isCanForward() && !richMessage.isExpired();
    }

    public boolean canShare() {
        // Unlike forwarding, sharing does not look at expiry.
        return richMessage != null && richMessage.isCanShare();
    }

    /**
     * Called before the activity navigates up.
     */
    public void onNativiateToParentIntent() {
        // Either can be null once the view or activity is gone; hiding the keyboard keeps it from
        // staying open over the parent screen.
        if (replyView != null && getActivity() != null) {
            UIUtils.hideKeyboard(getActivity(), replyView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // After switching modes the options menu is rebuilt, so the activity can update its items
        // for the new mode.
        if (item.getItemId() == MENU_ITEM_FORWARD) {
            setForwarding();
            invalidateOptionsMenu();
        } else if (item.getItemId() == MENU_ITEM_SHARE) {
            share();
        } else {
            // Other items, such as navigation, get the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected View getDetailView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(getDetailLayoutId(), container, false);

        forwardedByView = view.findViewById(R.id.dk_rich_message_forward);
        forwardedByText = (TextView) view.findViewById(R.id.dk_rich_message_forward_by);
        forwardedMessageText = (TextView) view.findViewById(R.id.dk_rich_message_forward_message);
        forwardedReplyButton = view.findViewById(R.id.dk_rich_message_forward_reply);
        // Replying to the forwarder opens a conversation with them, separate from a reply to the
        // message's sender.
        forwardedReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToForward();
            }
        });
        view.findViewById(R.id.dk_rich_message_forward_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so that later refreshes of the same message keep the banner hidden;
                // setRichMessage resets it for a new message.
                forwardedByClosed = true;
                forwardedByView.setVisibility(View.GONE);
            }
        });

        // The message itself fills the rest of the screen.
        webView = new WebView(getActivity());
        ((ViewGroup) view).addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return view;
    }

    @Override
    protected void updateDetailView() {
        // Before getDetailView has run there is nothing to update.
        if (webView == null) {
            return;
        }
        // Starting from an empty page means that no message, or an empty body, clears what the web
        // view showed before.
        String html = "";
        if (richMessage != null) {
            // An expired message's body is already its own expired body, or else the general expired text.
            if (!TextUtils.isEmpty(richMessage.getBody())) {
                html = richMessage.getBody();
            }
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // The banner needs a forwarder's display name; the comment line hides on its own when
        // empty, so a forward with no comment shows only the title.
        boolean forwardedBy = richMessage != null && !TextUtils.isEmpty(richMessage.getForwardedByDisplayName());
        if (forwardedBy && !forwardedByClosed) {
            forwardedByText.setText(getString(R.string.dk_message_forward_title, richMessage.getForwardedByDisplayName()));
            String comment = richMessage.getForwardingOverlayMessage();
            forwardedMessageText.setText(comment);
            forwardedMessageText.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
            // Without the forwarder's internal user id there is no one to reply to, so the button
            // is hidden.
            forwardedReplyButton.setVisibility(TextUtils.isEmpty(richMessage.getForwardedByInternalUserId())
                    ? View.GONE : View.VISIBLE);
            forwardedByView.setVisibility(View.VISIBLE);
        } else {
            forwardedByView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getDetailLayoutId() {
        return R.layout.dk_rich_message_detail_fragment;
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void doReply(String message, List<Asset> assets) {
        // In forwarding mode sending forwards instead of replying: the typed text becomes the
        // forward's comment and any assets are dropped, attachments being turned off in that mode.
        if (isForwardingMessage()) {
            forward(message);
        } else {
            try {
                // The reply is made within this call; onReplied opens the conversation thread it
                // returns.
                ConversationThread conversationThread = richMessageController.reply(richMessage, message, assets);
                onReplied(conversationThread);
            } catch (DonkyException e) {
                onReplyError(e);
            }
        }
    }

    @Override
    public void replyAndUpload(String message, List<File> attachments) {
        // Same choice as doReply, for attachments given as files.
        if (isForwardingMessage()) {
            forward(message);
        } else {
            try {
                ConversationThread conversationThread = richMessageController.replyWithAttachments(richMessage, message, attachments);
                onReplied(conversationThread);
            } catch (DonkyException e) {
                onReplyError(e);
            }
        }
    }

    /**
     * Brings the view in line with the message and the mode; nothing happens before the view is
     * created, onCreateView calls it again.
     */
    private void refresh() {
        // Null until the view is created; calls from onCreate or setRichMessage before then do
        // nothing, and onCreateView's own refresh catches up.
        if (toContactsView == null) {
            return;
        }
        // The clear waits until here because the reply box exists only with the views; the flag is
        // reset so later refreshes keep the user's text.
        if (doClearReply) {
            replyView.clear();
            doClearReply = false;
        }

        if (isForwardingMessage()) {
            showForwarding();
        } else {
            showMessage();
        }
        // The web view and banner are redrawn after the mode is set, and every refresh tries to
        // mark the message read; markAsRead skips messages already read.
        updateDetailView();
        markAsRead();
    }

    /**
     * The contacts to forward to are chosen first; the comment is limited to the configured
     * length and may be empty, but the message goes only once there is a contact.
     */
    private void showForwarding() {
        // Every setting that showMessage changes is set again here, so the two modes can be
        // swapped in any order.
        contactsViewParent.setVisibility(View.VISIBLE);
        toContactsView.setReadOnly(false);
        toContactsView.setAllowAdd(true);
        toContactsView.setAllowAddContactTextInput(true);
        toContactsView.setShowAddWhenNotReadOnly(true);

        replyView.setVisibility(View.VISIBLE);
        replyView.setAllowAttachments(false);
        replyView.setCharacterLimit(configurationController.getForwardingOverlayMessageMaxLength());
        replyView.setAllowReplyOnEmptyMessage(true);
        // Sending stays off until there is at least one contact, matching forward, which returns
        // without sending when the list is empty.
        replyView.setAllowReply(toContactsView.hasContacts());

        // With contacts already chosen the message stays on screen; with none, the contact picker
        // is shown so the user starts there.
        if (toContactsView.hasContacts()) {
            showContentView();
        } else {
            showContacts();
        }
    }

    /**
     * The message alone, with a reply box when its sender takes replies.
     */
    private void showMessage() {
        // Leaving forwarding drops the chosen contacts, so a later forward starts with an empty
        // list.
        toContactsView.clear();
        // the contacts chosen for a forward can be chosen again for the next one
        contactsListFragment.setExcludedContacts(null, false, false);
        contactsViewParent.setVisibility(View.GONE);
        showContentView();

        // The forwarding limits are undone: any length, no empty sends, and attachments up to the
        // configured maximum.
        replyView.removeCharacterLimit();
        replyView.setAllowReplyOnEmptyMessage(false);
        replyView.setMaxAttachments(configurationController.getMaxAttachments());

        // Expired messages take no reply even when the message allows replies.
        boolean canReply = richMessage != null && richMessage.isCanReply() && !richMessage.isExpired();
        replyView.setAllowReply(canReply);
        replyView.setVisibility(canReply ? View.VISIBLE : View.GONE);
        if (canReply && replyRequested) {
            // Cleared first so later refreshes do not take the focus and open the keyboard again.
            replyRequested = false;
            replyView.requestFocus();
            UIUtils.showKeyboard(getActivity(), replyView);
        }
    }

    private boolean isForwardingMessage() {
        // Both the request and the message's permission are needed; forwarding asked for on an
        // expired message leaves the normal view.
        return forwarding && canForward();
    }

    private void markAsRead() {
        if (richMessage != null && !richMessage.isRead()) {
            try {
                // The local flag is set only after the controller succeeds; on failure the message
                // stays unread and the next refresh tries again.
                richMessageController.markAsRead(richMessage);
                richMessage.setRead(true);
            } catch (DonkyException e) {
                log.error("Error marking rich message as read", e);
            }
        }
    }

    private void forward(String comment) {
        List<Contact> contacts = toContactsView.getAllContacts();
        // With no recipients nothing happens: no progress and no error toast.
        if (contacts.isEmpty()) {
            return;
        }
        UIUtils.hideKeyboard(getActivity(), replyView);
        // Shown before the call; every outcome below hides it again, failures through
        // onForwardError.
        progressView.setVisibility(View.VISIBLE);
        try {
            // The result comes to the listener, which may run after the fragment has left its
            // activity, hence the isAdded checks.
            richMessageController.forward(richMessage, contacts, comment, new RichMessageController.ForwardRichMessageListener() {
                @Override
                public void success() {
                    // On success the box is emptied and the mode ends, so refresh returns to the
                    // message view and clears the contacts; the menu is rebuilt for the mode
                    // change.
                    if (isAdded()) {
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.dk_message_forwarded, Toast.LENGTH_SHORT).show();
                        replyView.clear();
                        forwarding = false;
                        refresh();
                        invalidateOptionsMenu();
                    }
                }

                @Override
                public void serviceError(List<ValidationFailure> validationFailures) {
                    // Each validation failure is only logged; the user sees the general forward
                    // error, as no exception is passed on.
                    for (ValidationFailure validationFailure : validationFailures) {
                        log.error("Error forwarding rich message: " + validationFailure);
                    }
                    onForwardError(null);
                }

                @Override
                public void error(DonkyException exception) {
                    log.error("Error forwarding rich message", exception);
                    onForwardError(exception);
                }
            });
        } catch (DonkyForbiddenException e) {
            // A forbidden call, thrown by the call itself, hides the progress and lets the
            // activity check that the user is still logged in.
            progressView.setVisibility(View.GONE);
            ((DonkyBaseActivity) getActivity()).checkForLoggedIn();
        } catch (DonkyMessageRateException e) {
            // Too many messages: the configured rate text is shown instead of the general error.
            progressView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), configurationController.getMessageRateExceededMessage(), Toast.LENGTH_SHORT).show();
        } catch (DonkyException e) {
            // Any other failure thrown directly takes the same path as one reported to the
            // listener.
            log.error("Error forwarding rich message", e);
            onForwardError(e);
        }
    }

    private void onForwardError(DonkyException exception) {
        // The fragment may have been detached by the time the listener reports; then nothing is
        // shown.
        if (isAdded()) {
            progressView.setVisibility(View.GONE);
            // An expired message has its own explanation, wrapped by the controller.
            if (exception != null && exception.getCause() instanceof DonkyMessageExpiredException) {
                Toast.makeText(getActivity(), exception.getCause().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.dk_message_error_forward, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the conversation that a reply to the message created.
     */
    private void onReplied(ConversationThread conversationThread) {
        // The box is cleared and the keyboard hidden even when no thread came back, in which case
        // nothing opens.
        replyView.clear();
        UIUtils.hideKeyboard(getActivity(), replyView);
        if (conversationThread != null) {
            startActivity(DonkyUI.getInstance().getIntentForConversationDetail(getActivity(), conversationThread));
        }
    }

    private void onReplyError(DonkyException e) {
        // A forbidden reply asks the activity to check the login, a rate limit shows the
        // configured text, and anything else is logged and shown as the general reply error.
        if (e instanceof DonkyForbiddenException) {
            ((DonkyBaseActivity) getActivity()).checkForLoggedIn();
        } else if (e instanceof DonkyMessageRateException) {
            Toast.makeText(getActivity(), configurationController.getMessageRateExceededMessage(), Toast.LENGTH_SHORT).show();
        } else {
            log.error("Error replying to rich message", e);
            Toast.makeText(getActivity(), R.string.dk_message_error_reply, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a conversation with whoever forwarded the message.
     */
    private void replyToForward() {
        // Nothing happens with no message; the conversation opens just as after a reply.
        if (richMessage != null) {
            try {
                onReplied(richMessageController.replyToForward(richMessage));
            } catch (DonkyException e) {
                onReplyError(e);
            }
        }
    }

    /**
     * Offers the apps that can share the message's link, and records the share.
     */
    private void share() {
        // A null intent from sendShare ends the share without a message.
        Intent sendIntent = DonkyClient.getInstance().sendShare(richMessage);
        if (sendIntent != null) {
            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);
            // With no app able to handle the intent, no chooser opens and no share is recorded.
            if (activities.size() > 0) {
                try {
                    // A failure to record the share is only logged at debug level and does not
                    // stop the chooser.
                    DonkyClient.getInstance().sendRichMessageSharedNotification(richMessage.getMessageId(), SHARED_TO_UNKNOWN);
                } catch (DonkyException e) {
                    log.debug("Error sending rich message shared event", e);
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.dk_share_title)));
            }
        }
    }

    private void invalidateOptionsMenu() {
        Activity activity = getActivity();
        // Only an AppCompatActivity gets its menu rebuilt here; any other activity is left as it
        // is.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportInvalidateOptionsMenu();
        }
    }
}
