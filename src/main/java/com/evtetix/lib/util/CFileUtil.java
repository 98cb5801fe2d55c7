/*
 * Adds no members; it only makes the inherited FileUtil helpers reachable from this package.
 */
package com.evtetix.lib.util;

import com.welnevan.lib.util.FileUtil;

public class CFileUtil extends FileUtil {
}
