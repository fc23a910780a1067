package com.client.sdk.android.internal.utils;

/**
 * Marker for every listener the SDK notifies.
 */
public interface DonkyListener {
}
