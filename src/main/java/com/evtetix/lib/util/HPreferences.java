/*
 * Adds no members; it only makes the inherited Preferences helpers reachable from this package.
 */
package com.evtetix.lib.util;

import com.welnevan.lib.util.Preferences;

public class HPreferences extends Preferences {

}
