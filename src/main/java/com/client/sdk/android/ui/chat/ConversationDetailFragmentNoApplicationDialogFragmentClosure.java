/*
 * Button listener for the no-application dialog; it closes the DialogInterface passed to onClick
 * and reads nothing from the stored fragment.
 */
package com.client.sdk.android.ui.chat;

import android.content.DialogInterface;

/**
 * Dismisses the No App dialog.
 */
class ConversationDetailFragmentNoApplicationDialogFragmentClosure implements DialogInterface.OnClickListener {

    final ConversationDetailFragment.NoApplicationDialogFragment dialogFragment;

    ConversationDetailFragmentNoApplicationDialogFragmentClosure(final ConversationDetailFragment.NoApplicationDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
