/*
 * Clips its drawing to a rounded rectangle the size of the view, then lets ImageView draw inside
 * it. The radius comes from cornerRadius, which subclasses can override.
 */
package com.welnevan.lib.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class SelectableRoundedImageView extends ImageView {

    /**
     * Reused on every draw instead of being allocated each time.
     */
    private final Path mClip = new Path();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in pixels for the given size. */
    protected float cornerRadius(int width, int height) {
        // Width and height are ignored here: 10 dp, so 20 px at density 2.0.
        return 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cornerRadius(getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after the image.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
