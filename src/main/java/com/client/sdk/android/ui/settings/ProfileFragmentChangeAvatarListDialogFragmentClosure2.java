/*
 * Dialog button handler that closes the change-avatar list dialog without sending any result to
 * its target fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;

class ProfileFragmentChangeAvatarListDialogFragmentClosure2 implements DialogInterface.OnClickListener {
	
	final ProfileFragment.ChangeAvatarListDialogFragment fragment;
	
	ProfileFragmentChangeAvatarListDialogFragmentClosure2(final ProfileFragment.ChangeAvatarListDialogFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
         fragment.dismiss();
    }
}
