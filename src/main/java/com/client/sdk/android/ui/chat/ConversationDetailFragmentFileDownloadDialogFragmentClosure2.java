/*
 * Button listener for the file download dialog that keeps the dialog fragment but acts only on the
 * DialogInterface it receives.
 */
package com.client.sdk.android.ui.chat;

import android.content.DialogInterface;

/**
 * Only dismisses the file download dialog.
 */
class ConversationDetailFragmentFileDownloadDialogFragmentClosure2 implements DialogInterface.OnClickListener {

    final ConversationDetailFragment.FileDownloadDialogFragment dialogFragment;

    ConversationDetailFragmentFileDownloadDialogFragmentClosure2(final ConversationDetailFragment.FileDownloadDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
