/*
 * Single-method callback interface that is passed one int, the which value.
 */
package com.welnevan.lib.img.ad.scroll;

public interface ScrollToScreenCallback{
    void callback(int which);
}
