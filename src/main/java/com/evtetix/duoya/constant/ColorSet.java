/*
 * Holds named integer colour constants as plain static finals; RED and RED_1 hold the same value.
 */
package com.evtetix.duoya.constant;

public class ColorSet {
    /**
     * 颜色值
     */
    public final static int WHITE = 4342481;

    public final static int RED = 2815;
    public final static int RED_1 = 2815;
    public final static int ORANGE = 65280;
    public final static int YELLOW = 22015;

    public final static int L_GREEN = 65405;

    public final static int GREEN = 16777215;
    public final static int BLUE = 16719615;
    public final static int PURPLE = 16754175;

}
