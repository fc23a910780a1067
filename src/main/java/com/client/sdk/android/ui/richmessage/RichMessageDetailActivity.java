/*
 * Shows one rich message, chosen by an ID extra, inside a detail fragment taken from the layout.
 * onCreate checks the ID, passes it to the fragment and may switch the fragment into forwarding
 * mode. The menu, back handling, the unsent-reply check and up-navigation all ask that same
 * fragment, which onCreate stores before any later callback uses it.
 */
package com.client.sdk.android.ui.richmessage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.ToAndReplyActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity displays a rich message.
 */

@SuppressLint("NewApi")
public class RichMessageDetailActivity extends ToAndReplyActivity {
//	The id of the Rich Message to display.
    public static final String EXTRA_RICH_MESSAGE_ID = "messageId";
    public static final String EXTRA_RICH_MESSAGE_REPLY = "reply";
//	Display the Rich message in Forward state.
    public static final String EXTRA_RICH_MESSAGE_FORWARD = "forward";
    private final Logger log = LoggerFactory.getLogger(RichMessageDetailActivity.class);
    private RichMessageDetailFragment richMessageDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and the layout so the window opens with the keyboard hidden
        // and resizes around it once it is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_rich_message_detail_activity);
        // The fragment comes from the inflated layout, so this lookup must follow setContentView;
        // it is stored before the extras checks that may finish the activity.
        richMessageDetailFragment = (RichMessageDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.dk_rich_message_detail);

//      Get extras
        Bundle extras = getIntent().getExtras();
        // Without an ID there is nothing to display, so the activity closes itself and the return
        // skips the rest of setup.
        if (extras == null || !extras.containsKey(EXTRA_RICH_MESSAGE_ID)) {
            log.error("Intent must contain the rich message ID.");
            finish();
            return;
        }
//      Get the message ID
        String richMessageId = extras.getString(EXTRA_RICH_MESSAGE_ID);
//      Verify that it isnt empty
        if (TextUtils.isEmpty(richMessageId)) {
            log.error("Intent must contain a non-empty rich message ID.");
            finish();
            return;
        }
//      Display the rich message.
        richMessageDetailFragment.setRichMessage(richMessageId, false);

        // Only the key's presence is checked, so any value, even false, turns on forwarding; a
        // recreated screen keeps the forwarding state it saved.
        if (savedInstanceState == null && extras.containsKey(EXTRA_RICH_MESSAGE_FORWARD)) {
            richMessageDetailFragment.setForwarding();
        }

        // Turns off the up arrow in the action bar for this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The order of this array fixes the indexes used below: 0 is the forward icon and 1 is the
        // share icon.
        int[] attrs = {R.attr.dk_ic_action_forward, R.attr.dk_ic_action_share};
        TypedArray ta = obtainStyledAttributes(attrs);

        if (DonkyClient.getInstance().getConfigurationController().isAppContactsEnabled()) {
            // Forward is added only when app contacts are enabled, the fragment is not already
            // forwarding and it allows forwarding; order 3 places it after share, which has order
            // 1.
            if (!richMessageDetailFragment.isForwarding() && richMessageDetailFragment.canForward()) {
                MenuItem forwardOpt = menu.add(0, 3, 3, getResources().getString(R.string.dk_action_forward));
                forwardOpt.setIcon(ta.getDrawable(0));
                MenuItemCompat.setShowAsAction(forwardOpt, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (richMessageDetailFragment.canShare()) {
            MenuItem shareOpt = menu.add(0, 1, 1, getResources().getString(R.string.dk_action_share_rich_message));
            shareOpt.setIcon(ta.getDrawable(1));
            MenuItemCompat.setShowAsAction(shareOpt, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        // Released after both icons have been read.
        ta.recycle();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Left empty, so this screen shows no progress indicator while the client initialises.
     */
    @Override
    protected void showProgressForInitialisation(DonkyClient.State state, boolean show) {
    }

    @Override
    protected boolean handleBackPressed() {
        // The fragment's boolean result is handed straight back to the base class.
        return richMessageDetailFragment.onBackPressed();
    }

    @Override
    protected boolean hasUnsentReply() {
        return richMessageDetailFragment.hasUnsentReply();
    }

    @Override
    protected void addExtraToNavigateUpIntent(Intent parentIntent) {
        parentIntent.putExtra("messages", true);
    }

    @Override
    protected void nativiateToParentIntent() {
        // The fragment is told first, before the base class navigates up.
        richMessageDetailFragment.onNativiateToParentIntent();
        super.nativiateToParentIntent();
    }
}
