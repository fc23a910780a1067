/*
 * Dialog button handler that closes the choose-country dialog without sending any result to its
 * target fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;

class ProfileFragmentChooseCountryDialogFragmentClosure2 implements DialogInterface.OnClickListener {
	final ProfileFragment.ChooseCountryDialogFragment fragment;
	
	ProfileFragmentChooseCountryDialogFragmentClosure2(final ProfileFragment.ChooseCountryDialogFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    	fragment.dismiss();
    }
}
