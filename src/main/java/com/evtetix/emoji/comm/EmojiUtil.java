/*
 * Supplies a fixed table of emoji names and turns one name into a bracketed text token.
 * getEmojiNameList builds a new list on every call, getEmojiImgByFilename maps each entry to text,
 * and getEmojiPageViews returns null whatever list it gets.
 */
package com.evtetix.emoji.comm;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtil {

    /**
     * 获取Emoji表情的名称列表
     */
    public static List<String> getEmojiNameList() {
        // Holds 56 names: first the 18 codes ending in a letter (1f60a to 1f62f), then the 38
        // ending in digits (1f600 to 1f637); callers that index by position get this order, not
        // numeric order.
        List<String> reslist = new ArrayList<String>();
        reslist.add("emoji_1f60a");
        reslist.add("emoji_1f60b");
        reslist.add("emoji_1f60c");
        reslist.add("emoji_1f60d");
        reslist.add("emoji_1f60e");
        reslist.add("emoji_1f60f");
        reslist.add("emoji_1f61a");
        reslist.add("emoji_1f61b");
        reslist.add("emoji_1f61c");
        reslist.add("emoji_1f61d");
        reslist.add("emoji_1f61e");
        reslist.add("emoji_1f61f");
        reslist.add("emoji_1f62a");
        reslist.add("emoji_1f62b");
        reslist.add("emoji_1f62c");
        reslist.add("emoji_1f62d");
        reslist.add("emoji_1f62e");
        reslist.add("emoji_1f62f");
        reslist.add("emoji_1f600");
        reslist.add("emoji_1f601");
        reslist.add("emoji_1f602");
        reslist.add("emoji_1f603");
        reslist.add("emoji_1f604");
        reslist.add("emoji_1f605");
        reslist.add("emoji_1f606");
        reslist.add("emoji_1f607");
        reslist.add("emoji_1f608");
        reslist.add("emoji_1f609");
        reslist.add("emoji_1f610");
        reslist.add("emoji_1f611");
        reslist.add("emoji_1f612");
        reslist.add("emoji_1f613");
        reslist.add("emoji_1f614");
        reslist.add("emoji_1f615");
        reslist.add("emoji_1f616");
        reslist.add("emoji_1f617");
        reslist.add("emoji_1f618");
        reslist.add("emoji_1f619");
        reslist.add("emoji_1f620");
        reslist.add("emoji_1f621");
        reslist.add("emoji_1f622");
        reslist.add("emoji_1f623");
        reslist.add("emoji_1f624");
        reslist.add("emoji_1f625");
        reslist.add("emoji_1f626");
        reslist.add("emoji_1f627");
        reslist.add("emoji_1f628");
        reslist.add("emoji_1f629");
        reslist.add("emoji_1f630");
        reslist.add("emoji_1f631");
        reslist.add("emoji_1f632");
        reslist.add("emoji_1f633");
        reslist.add("emoji_1f634");
        reslist.add("emoji_1f635");
        reslist.add("emoji_1f636");
        reslist.add("emoji_1f637");
        return reslist;
    }


    /**
     * 根据文件名获得相应的字符串
     */
    public static CharSequence getEmojiImgByFilename(String filename) {

        // Strips every "emoji_" and wraps the rest, so "emoji_1f60a" becomes "[1f60a]"; a null
        // filename throws NullPointerException.
        return "[" + filename.replace("emoji_", "") + "]";
    }

    /**
     * 表情页面尚未实现，始终返回null
     */
    public static List<View> getEmojiPageViews(List<String> reslist) {
        // Callers that build pages from this result must handle null.
        return null;
    }
}
