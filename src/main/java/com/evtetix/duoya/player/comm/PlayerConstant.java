/*
 * Holds the preference keys under which the chosen play timer is stored.
 */
package com.evtetix.duoya.player.comm;

public class PlayerConstant {
    public final static String TIMER_TYPE = "TIMER_TYPE";
    public final static String TIMER_VALUE = "TIMER_VALUE";
}
