/*
 * Adds no methods to DonkyServiceListener; it is passed to updateUserDetails.
 */
package com.client.sdk.android.core;

import com.client.sdk.android.internal.service.ServiceController;

public interface UpdateUserDetailsListener extends ServiceController.DonkyServiceListener {}
