/*
 * Button listener for the fragment's file download dialog, holding that dialog fragment so its ids
 * can be read when clicked.
 */
package com.client.sdk.android.ui.chat;

import android.content.DialogInterface;

import com.client.sdk.android.core.DonkyClient;

/**
 * Dismisses the file download dialog and starts loading the file asset.
 */
class ConversationDetailFragmentFileDownloadDialogFragmentClosure implements DialogInterface.OnClickListener {

    final ConversationDetailFragment.FileDownloadDialogFragment dialogFragment;

    ConversationDetailFragmentFileDownloadDialogFragmentClosure(final ConversationDetailFragment.FileDownloadDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DonkyClient dC = DonkyClient.getInstance();
        // The dialog is dismissed first; the external id, internal id and message id then go, in
        // that order, to the client singleton's asset controller.
        dC.getAssetController().loadFileAsset(dialogFragment.assetExternalId,
                dialogFragment.assetInternalId, dialogFragment.messageId);
    }
}
