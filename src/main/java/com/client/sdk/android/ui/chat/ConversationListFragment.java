/*
 * Shows the conversation threads in a tab list and keeps that list in step with the message
 * controller. User actions (create, select, delete) are passed to the hosting activity when it
 * implements ConversationListListener. Between onResume and onPause the fragment is registered as
 * a conversation thread listener, so each update reloads the adapter and restores the selected
 * thread. Between onStart and onStop a Handler posts a message to itself every 5000 ms, and each
 * one asks every visible summary row to show its next group avatar.
 */
package com.client.sdk.android.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadListener;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.DonkyTabFragment;
import com.client.sdk.android.ui.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationListFragment extends DonkyTabFragment<ConversationListAdapter, ConversationThread> implements ConversationThreadListener {

    /**
     * Used only to record conversations that fail to delete.
     */
    private final Logger log = LoggerFactory.getLogger(ConversationListFragment.class);
    
    /**
     * These controllers are fetched once from the DonkyClient singleton in the constructor and
     * reused for adapters, deletions and the title.
     */
    private MessageController messageController;
    private AssetController assetController;
    private ConfigurationController configurationController;
    
    /**
     * Kept as a field so onStop can remove pending cycle messages from the same handler that
     * queued them.
     */
    private Handler avatarCycleHandler;
    
    /**
     * The only message code that CycleHandler acts on; any other code is ignored.
     */
    private static final int MESSAGE_CYCLE = 1;
    /**
     * Delay between avatar changes, because each tick switches avatars and then queues the next
     * tick this many milliseconds later.
     */
    private static final int CYCLE_AVATAR_DISPLAY_TIME_MS = 5000;
    
    public ConversationListFragment() {
        super();
        DonkyClient donkyClient = DonkyClient.getInstance();
        messageController = donkyClient.getMessageController();
        assetController = donkyClient.getAssetController();
        configurationController = donkyClient.getConfigurationController();
        avatarCycleHandler = new CycleHandler(this);
    }
    
    /**
     * Returns the adapter item at index 0, or null when there is no adapter yet or it holds no
     * rows.
     */
    public ConversationThread getLatestConversation() {
        if ((listAdapter != null) && (listAdapter.getCount() > 0)) {
            return listAdapter.getT(0);
        }
        return null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Each tick queues the next one, so once started the loop runs until onStop removes the
        // pending message.
        startAvatarCycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every queued cycle message, so no tick touches the rows while the fragment is
        // stopped.
        avatarCycleHandler.removeMessages(MESSAGE_CYCLE);
    }

    @Override
    public ConversationListAdapter createAdapter() {
        return new ConversationListAdapter(getActivity(),
                messageController,
                assetController);
    }

    @Override
    protected int getNoItemsStringId() {
        return R.string.dk_chat_no_items;
    }

    @Override
    public int getMenuId() {
        // With app contacts enabled in the client settings the full conversations menu is used,
        // otherwise the empty variant.
        return DonkyController.getInstance().getConfigurationController().getClientSettings().isAppContactsEnabled() ? R.menu.dk_conversations : R.menu.dk_conversations_empty;
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The create action counts as handled even when the activity is not a listener, so it
        // never falls through to the superclass.
        if (item.getItemId() == R.id.dk_action_create_message) {
            Activity activity = getActivity();
            if (activity instanceof ConversationListListener) {
                ConversationListListener conversationListActionListener = (ConversationListListener)activity;
                conversationListActionListener.createMessage();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 reloads the adapter; every result is still passed on to the
        // superclass.
        if (requestCode == 1) {
            listAdapter.reloadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected DonkyTabActionModeCallback createActionModeCallback() {
        return new DonkyTabActionModeCallback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the action menu was not changed.
                return false;
            }
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.dk_conversations_action, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled;
                if (item.getItemId() == R.id.dk_action_delete) {
                    // Indexes are read once, and the adapter is reloaded only after the loop, so
                    // each index still points at the thread the user selected.
                    List<Integer> sel = ((ConversationListAdapter)listAdapter).getSelectedIndexes();
                    for (Integer s : sel) {
                        ConversationThread m = ((ConversationListAdapter)listAdapter).getT(s);
                        try {
                            // A failed delete is logged and the loop goes on with the rest of the
                            // selection.
                            messageController.deleteConversation(m.getConversationId(), true);
                        } catch (DonkyException e) {
                            log.error("Error deleting conversation", e);
                        }
                    }
                    ((ConversationListAdapter)listAdapter).reloadData();
                    Activity activity = getActivity();
                    if ((activity != null) && (activity instanceof ConversationListListener)) {
                        ConversationListListener ll = (ConversationListListener)activity;
                        ll.conversationsDeleted();
                    }
                    // The action mode ends after every deletion has been tried and the list has
                    // been reloaded.
                    finish();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        };
    }

    @Override
    protected boolean onListItemClickAction(int position) {
        boolean handled;
        Activity activity = getActivity();
        if (activity instanceof ConversationListListener) {
            ConversationThread m = listAdapter.getT(position);
            ConversationListListener ll = (ConversationListListener)activity;
            ll.conversationSelected(m, position);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // get notified when conversations change
        messageController.getConversationThreadListeners().add(this);
        // The refresh runs after the listener is added, so no update can fall between the refresh
        // and the subscription.
        refresh();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // unsubscribe
        messageController.getConversationThreadListeners().remove(this);
    }

    @Override
    public String getTitle() {
        return configurationController.getAppChatTitle();
    }

    @Override
    public void conversationsUpdated(List<ConversationThread> added,
            List<ConversationThread> updated, List<ConversationThread> deleted) {
        if (listAdapter != null) {
            // The selection is captured before deselectAll and reloadData clear it. It is then
            // found again by conversation id, because its position can move. For example, a thread
            // selected at index 2 that moves to index 3 after a new thread arrives is reselected
            // at 3.
            ConversationThread cSelected = getSelected();
            int sel = getSelectedPosition();

            listAdapter.deselectAll();
            listAdapter.reloadData();

            // reselect selected conversation
            if (sel > -1) {
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    ConversationThread c = listAdapter.getT(i);

                    if (cSelected.getConversationId().equals(c.getConversationId())) {
                        setSelected(cSelected, i);
                        break;
                    }
                }
            }
        }
        // The activity is told about the update even when there is no adapter yet.
        Activity activity = getActivity();
        if (activity instanceof ConversationListListener) {
            ConversationListListener ll = (ConversationListListener)activity;
            ll.conversationsUpdated();
        }
    }

    @Override
    public boolean dontShowNewMessageNotification() {
        return true;
    }
    
    /**
     * Only the list's attached child views, the rows on screen, are asked to change avatar. The
     * next tick is queued whether or not an adapter exists.
     */
    private void cycleAvatars() {
        if (listAdapter != null) {
            ListView list = getListView();
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                if (v instanceof ConversationSummaryView) {
                    ConversationSummaryView s = (ConversationSummaryView)v;
                    s.showNextAvatar();
                }
            }
        }
        startAvatarCycle();
    }
    
    private void startAvatarCycle() {
        avatarCycleHandler.sendMessageDelayed(avatarCycleHandler.obtainMessage(MESSAGE_CYCLE),
                                              CYCLE_AVATAR_DISPLAY_TIME_MS); 
    }
    
    /**
     * Being static and holding only a WeakReference, the handler's queued messages do not keep the
     * fragment alive. Once the fragment is collected, a tick does nothing and queues no further
     * tick.
     */
    private static class CycleHandler extends Handler {

        private WeakReference<ConversationListFragment> ref;

        public CycleHandler(ConversationListFragment fragment) {
            this.ref = new WeakReference<ConversationListFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Handling is done in dispatchMessage, so each MESSAGE_CYCLE goes straight to
            // cycleAvatars.
            switch (msg.what) {
                case MESSAGE_CYCLE: {
                    ConversationListFragment r = ref.get();
                    if (r != null) {
                        r.cycleAvatars();
                    }
                    break;
                }
            default:
                break;
            }
        }
    }
}
