/*
 * Base for image views drawn as a speech bubble: it keeps which side the triangle is on and
 * redraws when that changes, while each subclass draws the bubble and makes its drawing objects in
 * init.
 */
package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view drawn as a speech bubble: a rounded rectangle with a triangle on one side. The
 * triangle points left, as for a received message, until {@link #setTriLeft(boolean)} turns it to
 * the right for a sent one.
 */
public abstract class BubbleView extends ImageView {

    /**
     * True when the triangle is on the left side.
     */
    protected boolean triLeft = true;

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTriLeft(boolean triLeft) {
        this.triLeft = triLeft;
        // The side changes the drawn shape, so the view is redrawn.
        invalidate();
    }

    /**
     * Creates what the bubble is drawn with; each subclass constructor calls it.
     */
    protected abstract void init();
}
