/*
 * Declares an empty public class with no fields or methods.
 */
package com.welnevan.lib.util;

public class ITDataUtil {

}
