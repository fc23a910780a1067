/*
 * Common response base for internal calls; it adds nothing to ServiceResponse.
 */
package com.client.sdk.android.internal.service.internal;

import com.client.sdk.android.internal.service.ServiceResponse;

public class InternalResponse extends ServiceResponse {

}
