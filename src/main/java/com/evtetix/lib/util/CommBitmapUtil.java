package com.evtetix.lib.util;

import com.welnevan.lib.util.BitmapUtil;

/**
 * Description: Bitmap 函数
 */
public class CommBitmapUtil extends BitmapUtil {}
