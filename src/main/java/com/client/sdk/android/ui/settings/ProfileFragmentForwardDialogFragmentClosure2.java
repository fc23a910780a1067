/*
 * Dialog button handler that closes the forward dialog without sending any result to its target
 * fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;

class ProfileFragmentForwardDialogFragmentClosure2 implements DialogInterface.OnClickListener {
	final ProfileFragment.ForwardDialogFragment fragment;
	
	ProfileFragmentForwardDialogFragmentClosure2(final ProfileFragment.ForwardDialogFragment fragment) {
		this.fragment = fragment;
	}
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
         fragment.dismiss();
    }
}
