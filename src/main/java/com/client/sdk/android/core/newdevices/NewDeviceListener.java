package com.client.sdk.android.core.newdevices;

import com.client.sdk.android.internal.utils.DonkyListener;

/**
 * Implement this interface to be notified when a new device is registered.
 *
 */
public interface NewDeviceListener extends DonkyListener {

	/**
	 * This callback will be fired when a new device is registered.
	 * 
	 * @param newDevice The {@link NewDevice}
	 */
    public void newDeviceRegistered(NewDevice newDevice);
}
