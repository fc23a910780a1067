package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height and scrolls beyond it.
 */
public class ScrollViewMaxHeight extends ScrollView {

    /**
     * 0 means no maximum.
     */
    private int maxPermittedHeight;

    public ScrollViewMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param maxPermittedHeight the greatest height in pixels this view takes
     */
    public void setMaxPermittedHeight(int maxPermittedHeight) {
        this.maxPermittedHeight = maxPermittedHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxPermittedHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An exact height above the maximum is cut to it; otherwise the content decides, up to
            // the maximum.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxPermittedHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxPermittedHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
