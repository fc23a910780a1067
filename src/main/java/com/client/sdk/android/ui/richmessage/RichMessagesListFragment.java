/*
 * Shows rich messages in a tab list with selection and a contextual action mode for delete,
 * forward and share. Controllers come from the client singleton when the fragment is built. The
 * fragment listens for rich message updates only between onResume and onPause, and on each update
 * it reloads the adapter while keeping the selected message selected by its ID. Clicks, forwards
 * and deletions are passed to the host activity when it implements RichMessagesListListener. The
 * forward and share action items are shown or hidden from the selection count and each message's
 * flags.
 */
package com.client.sdk.android.ui.richmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.core.richmessage.RichMessageListener;
import com.client.sdk.android.ui.DonkyTabFragment;
import com.client.sdk.android.ui.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichMessagesListFragment extends DonkyTabFragment<RichMessageListAdapter, RichMessage> implements RichMessageListener {

    private final Logger log = LoggerFactory.getLogger(RichMessagesListFragment.class);
    private RichMessageController richMessageController;
    private AssetController assetController;
    private ConfigurationController configurationController;

    /**
     * Controllers are read once at construction, so the client singleton must be available before
     * this fragment is created.
     */
    public RichMessagesListFragment() {
        super();
        DonkyClient donkyClient = DonkyClient.getInstance();
        this.richMessageController = donkyClient.getRichMessageController();
        this.assetController = donkyClient.getAssetController();        
        this.configurationController = donkyClient.getConfigurationController();
    }

    /**
     * Gets the latest / most recent Rich message or null if there are none
     */
    public RichMessage getLatestRichMessage() {
        return listAdapter != null && listAdapter.getCount() > 0 ?
                listAdapter.getT(0) :
                null;
    }

    @Override
    public boolean richMessagesUpdated(List<RichMessage> added, List<RichMessage> updated) {

        // refresh the list
        if (listAdapter != null) {
            // save selections
            RichMessage cSelected = this.getSelected();
            // The selected message and its position are captured before deselectAll and
            // reloadData, because those calls clear the selection. The message is then found again
            // by comparing message IDs, since its position may differ after the reload. Only the
            // first match is reselected, and if the message is gone nothing stays selected. Every
            // path returns true.
            int sel = getSelectedPosition();
            listAdapter.deselectAll();
            listAdapter.reloadData();
            if (sel > -1) {
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    RichMessage c = listAdapter.getT(i);
                    if (cSelected.getMessageId().equals(c.getMessageId())) {
                        this.setSelected(cSelected, i);
                        return true;
                    }
                }
            }
         }

        return true;
    }

    @Override
    protected int getNoItemsStringId() {
        return R.string.dk_message_no_items;
    }

    @Override
    public String getTitle() {
        return configurationController.getAppMessagesTitle();
    }

    @Override
    public int getMenuId() {
        return R.menu.dk_rich_messages;
    }

    @Override
    public RichMessageListAdapter createAdapter() {
        return new RichMessageListAdapter(getActivity(), richMessageController, assetController);
    }

    @Override
    public void onResume() {
        super.onResume();
        // add the message listener
        richMessageController.getRichMessageListeners().add(this);
        refresh();
    }

    @Override
    public void onPause() {
        // Removing the listener here pairs with the add in onResume, so the controller does not
        // notify a paused fragment.
        super.onPause();
        // remove the message listener 
        richMessageController.getRichMessageListeners().remove(this);
    }

    @Override
    protected boolean onListItemClickAction(int position) {
        boolean handled;

        // Clicks are handled only when the host activity implements RichMessagesListListener;
        // otherwise false is returned. A failure to mark the message read is logged, and the
        // selection is still reported to the activity.
        if (getActivity() instanceof RichMessagesListListener) {
            // mark as read
            RichMessage richMessage = listAdapter.getT(position);
            try {
                richMessageController.markAsRead(richMessage);
            } catch (DonkyException e) {
                log.error("Error marking rich message as read", e);
            }
            ((RichMessagesListListener)getActivity()).richMessageSelected(richMessage, position);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected DonkyTabActionModeCallback createActionModeCallback() {

        DonkyTabActionModeCallback callback = new DonkyTabActionModeCallback() {

            // The returned flag says whether any item visibility changed, which tells the action
            // mode whether the menu needs refreshing.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // reload menu
                return updateCorrectActionMenuItems(menu);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.dk_rich_messages_action, menu);

                // Share may be hidden
                MenuItem share = menu.findItem(R.id.dk_action_share);
                // Share visibility here follows the first selected message only;
                // updateCorrectActionMenuItems adjusts it later as the selection changes.
                RichMessage richMessage = listAdapter.getT(getFirstSelectedPosition());
                if (richMessage != null) {
                    share.setVisible(richMessage.isCanShare());
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Delete, forward and share are handled here; any other item returns false so it
                // can be handled elsewhere.
                boolean handled = true;
                if (item.getItemId() == R.id.dk_action_delete) {
                    deleteSelected();
                }
                else if (item.getItemId() == R.id.dk_action_forward) {
                    forwardSelected();
                }
                else if (item.getItemId() == R.id.dk_action_share) {
                    shareSelected();
                }
                else {
                    handled = false;
                }

                return handled;
            }
        };

        return callback;
    }

    private void forwardSelected() {

        // Only the first selected message is forwarded, and only when the host activity implements
        // the listener. The list is reloaded and the action mode ended either way.
        int position = getFirstSelectedPosition();
        // find the message
        RichMessage richMessage = listAdapter.getT(position);

        Activity activity = getActivity();
        if (richMessage != null && activity instanceof RichMessagesListListener) {
            ((RichMessagesListListener)activity).forwardRichMessage(richMessage, position);
        }
        
        // deselect and refresh list
        listAdapter.reloadData();
        finishActionMode();
    }

    private void deleteSelected() {
        
        // Each selected index is resolved and deleted against the adapter's current data. The
        // reload happens only after the loop, so the indexes still point at the same messages
        // throughout. A failed delete is logged, and the loop goes on with the rest.
        List<Integer> sel = ((RichMessageListAdapter)listAdapter).getSelectedIndexes();
        for(Integer s: sel) {
            // find the message
            RichMessage m = listAdapter.getT(s);

            try {
                richMessageController.deleteRichMessage(m);
            } catch (DonkyException e) {
                log.error("Error deleting rich message", e);
            }            
        }
        // refresh list
        listAdapter.reloadData();
        
        Activity activity = getActivity();
        // The activity is notified once for the whole batch, after the reload.
        if (activity != null && activity instanceof RichMessagesListListener) {
            RichMessagesListListener ll = (RichMessagesListListener)activity;
            ll.richMessagesDeleted();
        }

        finishActionMode();
    }

    private void shareSelected() {

        int position = getFirstSelectedPosition();

        // find the message
        RichMessage richMessage = listAdapter.getT(position);

        if (richMessage != null) {

            // Create intent
            Intent sendIntent = DonkyClient.getInstance().sendShare(richMessage);

            // Show chooser with available apps
            PackageManager packageManager = getActivity().getPackageManager();
            // The share event is sent and the chooser shown only when at least one installed
            // activity can handle the intent; with none, nothing happens.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);

            if (activities.size() > 0) {

                // Send event to monitor shares
                try {
                    // The app picked in the chooser is not yet known here, so a fixed value is
                    // sent as the target. A failed event is only logged at debug level and does
                    // not stop the chooser.
                    DonkyClient.getInstance().sendRichMessageSharedNotification(richMessage.getMessageId(), "unknown");
                } catch (DonkyException e) {
                    log.debug("Error sending rich message shared event", e);
                }

                startActivity(Intent.createChooser(sendIntent, getString(R.string.dk_share_title)));
            }
        }
    }    

    /**
     * Returns true only when a visibility actually changed. Forward is shown only when exactly one
     * message is selected, contacts are enabled and that message allows forwarding. Share is
     * hidden once more than one message is selected, and shown again when the selection drops back
     * to one shareable message. With zero selected, share is left as it is. For example, going
     * from one to two selected with share visible hides share and returns true.
     */
    private boolean updateCorrectActionMenuItems(Menu menu) {

        int num = listAdapter.getSelectedCount();

        MenuItem forward = menu.findItem(R.id.dk_action_forward);

        boolean canForward = false;
        if (num == 1 && configurationController.isAppContactsEnabled() ) {
            RichMessage richMessage = listAdapter.getT(getFirstSelectedPosition());
            if (richMessage != null) {
                canForward = richMessage.isCanForward();
            }
        }

        boolean updated = false;
        if (canForward != forward.isVisible()) {
            forward.setVisible(canForward);
            updated = true;
        }

        MenuItem share = menu.findItem(R.id.dk_action_share);
        if (num > 1 && share.isVisible()) {              
            // Hide share if more than one selected
            share.setVisible(false);
            updated = true;
        } else if (num == 1 && !share.isVisible()) {

            // potentially show share
            RichMessage richMessage = listAdapter.getT(getFirstSelectedPosition());
            if (richMessage != null && richMessage.isCanShare()) {                
                share.setVisible(true);
                updated = true;
            }
        }

        return updated;            
    }

    private int getFirstSelectedPosition() {
        List<Integer> sel = ((RichMessageListAdapter)listAdapter).getSelectedIndexes();
        // Returns -1 when nothing is selected.
        return sel.size() > 0 ? sel.get(0) : -1;
    }    
}
