/*
 * Receives gesture results: drag offsets, a fling's start point with velocities, and a scale
 * factor around a focus point.
 */
package com.evtetix.comm.imgs.show;

/**
 * 手势事件
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scale, float focusX, float focusY);
}
