package com.client.sdk.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

/**
 * activities for rich messages and conversations have similar options.
 *
 */
public abstract class ToAndReplyActivity extends DonkyBaseActivity {
    /**
     * true if the activity has something typed into the reply box.
     */
    protected abstract boolean hasUnsentReply();

    /**
     * each reply activity should call out to the fragment that has the responsibility of determining if the back press has been handled.
     * @return true if the back press has been handled.
     */
    protected abstract boolean handleBackPressed();

    /**
     * when the parent intent is selected extras may be required from the current activity.
     */
    protected abstract void addExtraToNavigateUpIntent(Intent upIntent);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            // Up with an unsent reply asks first; the up flag tells the dialog to navigate to the
            // parent rather than finish.
            if (hasUnsentReply()) {
                showDiscardMessage(true);
            } else {
                nativiateToParentIntent();
            }

            break;
        default:
            // Items other than home fall through to the base class, which decides the result.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * as by default activities only respond to onBackPressed in api > sdk 5 this just calls onBackPressed
     * for earlier versions.
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // SDK levels below 5 have no onBackPressed callback from the platform, so the key is
        // routed here; repeats are ignored so holding back fires only once.
        if (Build.VERSION.SDK_INT < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getRepeatCount() == 0)) {
                // Take care of calling this method on earlier versions of
                // the platform where it doesn't exist.
                onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * lets the subclass handle the back press first, otherwise asks before discarding an unsent reply
     * and then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // The subclass's handler runs first; the discard prompt only appears when it did not
        // consume the press.
        boolean result = handleBackPressed();
        if (!result) {
            if (this.hasUnsentReply()) {
                showDiscardMessage(false);
            } else {
                this.finish();
            }
        }

    }

    protected void nativiateToParentIntent() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // Extras are only added when a parent is declared; a null intent is still passed to
        // navigateUpTo.
        if (upIntent != null) {
            addExtraToNavigateUpIntent(upIntent);
        }

        NavUtils.navigateUpTo(this, upIntent);
    }

    /**
     * confirm that the user would like to leave the message as they haven't sent it.
     * @param isFinishUp true if they pressed the up button, false if they pressed back.
     */
    private void showDiscardMessage(final boolean isFinishUp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.dk_chat_message_leave_message));
        builder.setPositiveButton(this.getString(R.string.dk_chat_message_leave_message_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFinishUp) {
                    nativiateToParentIntent();
                } else {
                    finish();
                }
            }

        });
        // The negative button has no listener, so choosing it only dismisses the dialog and keeps
        // the unsent reply.
        builder.setNegativeButton(this.getString(R.string.dk_chat_message_leave_message_no), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
