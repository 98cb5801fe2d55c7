/*
 * Holds shared path strings for images, downloaded story lists and voice recordings.
 */
package com.evtetix.duoya.comm.constants;

public class PConstant {
	
	public static String P_IMG = "/duoya/img";
	public static String P_DOWNLOAD_STORY_LIST = "/duoya/download/stories";
	public static String MEDIA_VOICE_RECORD_DIR = "evtetix/duoya/record";
}
