/*
 * Click handler for the change-avatar list dialog that passes the chosen item on to the dialog's
 * target fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;

class ProfileFragmentChangeAvatarListDialogFragmentClosure implements DialogInterface.OnClickListener {

	final ProfileFragment.ChangeAvatarListDialogFragment fragment;
	
	ProfileFragmentChangeAvatarListDialogFragmentClosure(final ProfileFragment.ChangeAvatarListDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Sends the tapped item index as the result code, with no intent, to the target fragment's
	 * onActivityResult under the target request code.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		/* The 'which' argument contains the index position
         * of the selected item */
		fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), which, null);
	}
}
