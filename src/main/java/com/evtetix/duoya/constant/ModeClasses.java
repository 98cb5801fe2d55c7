/*
 * Holds the key strings that group content modules, such as bedtime songs and bath stories; the
 * fields are static but not final, so any code can reassign them.
 */
package com.evtetix.duoya.constant;

public class ModeClasses {
    /**
     * 存放模块分组的key名称
     */

    /**
     * 哄睡歌曲
     */
    public static String sleep_music = "睡觉儿歌分类详情";
    /**
     * 洗澡故事
     */
    public static String bath_story = "洗澡故事分类详情";
    /**
     * 洗澡歌曲
     */
    public static String bath_music = "洗澡儿歌分类详情";
    public static String bath_story_music = "bath_story_music";
    public static String ms_story_and_music = "故事和儿歌";
    public static String ms_story = "story";
    public static String ms_music = "music";
}
