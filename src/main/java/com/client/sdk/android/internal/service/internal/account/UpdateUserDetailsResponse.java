/*
 * Result type for a user details update; its constructor is package-private.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.service.internal.InternalResponse;

public class UpdateUserDetailsResponse extends InternalResponse {

  UpdateUserDetailsResponse() {

    super();
  }
}
