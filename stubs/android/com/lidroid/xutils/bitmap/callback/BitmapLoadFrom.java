// Replacement for xUtils 2 (not on any registry): only a parameter type of BitmapLoadCallBack (passed as null).
package com.lidroid.xutils.bitmap.callback;

/**
 * No constants here; xUtils lists whether the bitmap came from memory, disk or the URI.
 */
public enum BitmapLoadFrom {
}
