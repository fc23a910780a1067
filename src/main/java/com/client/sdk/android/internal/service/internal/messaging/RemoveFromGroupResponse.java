/*
 * Reply type for removing from a group; it declares nothing beyond what MessagingResponse
 * provides.
 */
package com.client.sdk.android.internal.service.internal.messaging;

public class RemoveFromGroupResponse extends MessagingResponse {
}
