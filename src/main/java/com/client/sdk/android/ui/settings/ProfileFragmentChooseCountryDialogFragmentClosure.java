/*
 * Click handler for the choose-country dialog that turns the chosen list entry into an ISO country
 * code for the target fragment.
 */
package com.client.sdk.android.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;

class ProfileFragmentChooseCountryDialogFragmentClosure implements DialogInterface.OnClickListener {

	final ProfileFragment.ChooseCountryDialogFragment fragment;
	
	ProfileFragmentChooseCountryDialogFragmentClosure(final ProfileFragment.ChooseCountryDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// which indexes the static countryNamesArray, so the dialog's list must be built in that
		// array's order.
		final String countryName = ProfileFragment.ChooseCountryDialogFragment.countryNamesArray[which];

		final Countries countries = new Countries(fragment.getActivity().getApplicationContext());
		// The ISO code is looked up by the country's native name.
		final String isoCode = countries.getIsoCodeByNativeName(countryName);

		final Intent intent = new Intent();
		intent.putExtra(ProfileFragment.KEY_COUNTRY_ISO_CODE, isoCode);

		// The result code is the item index, and the intent carries the ISO code under
		// KEY_COUNTRY_ISO_CODE.
		fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), which, intent);
	}
}
