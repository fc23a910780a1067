/*
 * Result type for a display name change, adding nothing to InternalResponse.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.service.internal.InternalResponse;

public class ChangeDisplayNameResponse extends InternalResponse {

  public ChangeDisplayNameResponse() {

    super();
  }
}
