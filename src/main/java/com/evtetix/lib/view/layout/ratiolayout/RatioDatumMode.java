/*
 * Selects whether a ratio-based size is anchored to the width or to the height.
 */
package com.evtetix.lib.view.layout.ratiolayout;

public enum RatioDatumMode {
    /**
     * 以宽度为基准
     */
    DATUM_WIDTH ,

    /**
     * 以高度为基准
     */
    DATUM_HEIGHT;
}
