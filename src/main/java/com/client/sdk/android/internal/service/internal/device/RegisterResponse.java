/*
 * Empty reply type, so a registration reply yields only what InternalResponse defines.
 */
package com.client.sdk.android.internal.service.internal.device;

import com.client.sdk.android.internal.service.internal.InternalResponse;

public class RegisterResponse extends InternalResponse {}
