/*
 * Click handler for the forward dialog that passes the chosen item on to the dialog's target
 * fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;

class ProfileFragmentForwardDialogFragmentClosure implements DialogInterface.OnClickListener {
	final ProfileFragment.ForwardDialogFragment fragment;
	
	ProfileFragmentForwardDialogFragmentClosure(final ProfileFragment.ForwardDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Sends the item index as the result code, with no intent, under the target request code.
	 */
	@Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), which, null);
    }
}
