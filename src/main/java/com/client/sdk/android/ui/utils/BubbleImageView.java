package com.client.sdk.android.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image view clipped to a speech bubble shape: a rounded rectangle with a triangle on one side.
 */
public class BubbleImageView extends BubbleView {

    private static final Logger log = LoggerFactory.getLogger(BubbleImageView.class);


    private static float DEFAULT_RADIUS = 18;
    private static float DEFAULT_TRI_WIDTH = 18;
    private static float DEFAULT_TRI_HEIGHT = 18;
    private static float DEFAULT_TRI_BOTTOM_PADDING = 18;

    private float radius = DEFAULT_RADIUS;
    private float triWidth = DEFAULT_TRI_WIDTH;
    private float triHeight = DEFAULT_TRI_HEIGHT;
    private float triBottomPadding = DEFAULT_TRI_BOTTOM_PADDING;

    private Path clipPath;
    private Path trianglePath;
    private RectF rect;

    public BubbleImageView(Context context) {
        super(context);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();

        // Clears the paths
        clipPath.reset();
        trianglePath.reset();
        // The rectangle leaves triWidth free on the side that holds the triangle. For example,
        // with width 200 and the triangle on the right, it spans 0 to 182.
        rect.set(triLeft ? triWidth : 0, 0,
                triLeft ? width : width - triWidth, height);

        // Determine the boundaries of the triangle.
        float triMax = triLeft ? 0 : width;
        float triMin = triLeft ? triWidth : width - triWidth;
        float halfHeight = triHeight / 2;

        // Build the path for the triangle.
        trianglePath.moveTo(triMax, height - triBottomPadding - halfHeight);
        trianglePath.lineTo(triMin, height - triBottomPadding - triHeight);
        trianglePath.lineTo(triMin, height - triBottomPadding);
        trianglePath.close();

        // Add the rounded rectangle to the path.
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        clipPath.addPath(trianglePath);

        // Clip the canvas to the path and draw the view's content.
        canvas.save();
        try {
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            log.warn("Error clipping path for image attachment", e);
        }

        super.onDraw(canvas);
        // Restoring here keeps the clip from carrying over to later drawing on the same canvas.
        canvas.restore();
    }

    @Override
    protected void init() {
        // Intialise the path objects.
        clipPath = new Path();
        trianglePath = new Path();
        rect = new RectF();
    }

}
