package com.evtetix.lib.view.imageviews.circle;

import android.content.Context;
import android.util.AttributeSet;

import com.welnevan.lib.view.imageview.SelectableRoundedImageView;

/**
 * Round image view (for avatars): a rounded image whose corner radius is half its size.
 */
public class CircleImageView extends SelectableRoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius(int width, int height) {
        // Half the shorter side: a 100x80 view gets radius 40, so a non-square view gets round
        // ends.
        return Math.min(width, height) / 2f;
    }
}
