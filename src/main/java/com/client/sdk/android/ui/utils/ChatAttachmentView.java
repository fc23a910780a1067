/*
 * Abstract base for chat attachment layouts. Each constructor calls init() after super, so
 * subclasses build their views there. Subclasses also bind an asset, toggle hardware acceleration
 * and expose their BubbleView image.
 */
package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;

public abstract class ChatAttachmentView extends RelativeLayout {

    public ChatAttachmentView(Context context) {
        super(context);
        init();
    }

    public ChatAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers, so those
     * initializers can overwrite values set here.
     */
    protected abstract void init();

    public abstract void setAsset(AssetController assetController, Asset asset);

    protected abstract void setHardwareAccelerated(boolean hardwareAccelerated);
    public abstract BubbleView getImageView();
}
