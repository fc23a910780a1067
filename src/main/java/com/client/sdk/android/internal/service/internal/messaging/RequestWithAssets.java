/*
 * Lets callers attach an Asset without knowing the concrete request type.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.core.asset.Asset;

public interface RequestWithAssets {
    void addAsset(Asset asset);
}
