/*
 * Draws a light rounded bubble with a side triangle behind the image view's icon. The corner
 * radius and triangle are sized from fixed dp values at each draw, and the triangle goes on the
 * side that BubbleView's triLeft picks.
 */
package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.client.sdk.android.ui.R;

/**
 * The icon of a file attachment (its type and download state) on a filled speech bubble. Nothing
 * is drawn until an icon is set.
 */
public class BubbleFileView extends BubbleView {

    private static final float RADIUS_DP = 8;
    private static final float TRI_WIDTH_DP = 8;
    private static final float TRI_HEIGHT_DP = 8;
    private static final float TRI_BOTTOM_PADDING_DP = 8;

    /**
     * Reused on every draw so onDraw allocates nothing; init makes them.
     */
    private Paint paint;
    private Path path;
    private RectF rect;

    public BubbleFileView(Context context) {
        super(context);
        // BubbleView's constructors do not call init, so each constructor here calls it after
        // super.
        init();
    }

    public BubbleFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.dk_light));
        path = new Path();
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            float width = getWidth();
            float height = getHeight();
            float radius = UIUtils.getPixelsFromDP(getResources(), RADIUS_DP);
            float triWidth = UIUtils.getPixelsFromDP(getResources(), TRI_WIDTH_DP);
            float triHeight = UIUtils.getPixelsFromDP(getResources(), TRI_HEIGHT_DP);
            float triBottom = height - UIUtils.getPixelsFromDP(getResources(), TRI_BOTTOM_PADDING_DP);

            // The rectangle leaves triWidth free on the triangle's side; the triangle's tip
            // touches that edge of the view.
            rect.set(triLeft ? triWidth : 0, 0, triLeft ? width : width - triWidth, height);
            // Example, if each 8 dp comes to 16 pixels, on a 200 x 100 view with triLeft: the
            // rectangle spans x 16 to 200, the tip is at (0, 76) and the base runs from (16, 68)
            // to (16, 84).
            float tip = triLeft ? 0 : width;
            float base = triLeft ? triWidth : width - triWidth;

            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            path.moveTo(tip, triBottom - triHeight / 2);
            path.lineTo(base, triBottom - triHeight);
            path.lineTo(base, triBottom);
            path.close();
            canvas.drawPath(path, paint);
        }
        // The superclass draws the icon after the bubble, so the icon sits on top.
        super.onDraw(canvas);
    }
}
