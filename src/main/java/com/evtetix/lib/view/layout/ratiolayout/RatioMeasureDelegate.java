/*
 * Contract for setting a ratio with its anchoring side, then reporting the measured width and
 * height.
 */
package com.evtetix.lib.view.layout.ratiolayout;

/**
 * 根据比例计算测量尺寸的
 * 委托类接口
 */
public interface RatioMeasureDelegate {
    void setRatio(RatioDatumMode datum, float ratioW, float ratioH);

    void setDelegateMeasuredDimension(int width, int height);
}
