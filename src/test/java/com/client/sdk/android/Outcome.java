/*
 * Serves as one listener object for many service callbacks, for tests that pass a listener the way
 * an app does. Each callback appends what it received to heard, so the kind of element shows which
 * callback fired: the string "success", a tag list, a group response, an asset id, a failure list
 * or an exception. first waits until anything has arrived and returns the earliest entry.
 */
package com.client.sdk.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.UpdateUserDetailsListener;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupResponse;

/**
 * A service listener as an app passes one: records what it heard, in order ("success", the tag
 * list, group or asset id, the validation failures or the exception).
 */
class Outcome implements UpdateUserDetailsListener, ConfigurationController.ConfigurationListener,
		ConfigurationController.GetTagListener, ServiceController.AddToGroupListener,
		RichMessageController.ForwardRichMessageListener, AssetController.AssetUploadListener {

	/**
	 * Callbacks append to this list while first polls it from the test thread, so a copy-on-write
	 * list is used.
	 */
	final List<Object> heard = new CopyOnWriteArrayList<>();

	@Override
	public void success() {
		heard.add("success");
	}

	@Override
	public void success(List<TagOption> tagsList) {
		heard.add(tagsList);
	}

	@Override
	public void success(AddToGroupResponse response) {
		heard.add(response);
	}

	/**
	 * A bare String here is the asset id, which is told apart from "success" only by its value.
	 */
	@Override
	public void success(String assetId) {
		heard.add(assetId);
	}

	@Override
	public void serviceError(List<ValidationFailure> validationFailures) {
		heard.add(validationFailures);
	}

	@Override
	public void error(DonkyException exception) {
		heard.add(exception);
	}

	/** Waits for the first outcome and returns it. */
	Object first(String what) {
		AppTestSupport.await(what, () -> !heard.isEmpty());
		return heard.get(0);
	}
}
