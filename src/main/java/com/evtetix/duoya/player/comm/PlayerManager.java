/*
 * Reads the play history table sorted by play date and returns the stories its rows point to, with
 * no presenter involved. An empty table and a failed query both give null, so a caller cannot tell
 * them apart.
 */
package com.evtetix.duoya.player.comm;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryPlayHistoryInfo;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager {

    public static ArrayList<SysStoryInfo> getPlayHistoryOrderByDate(boolean isDesc) {
        try {
            List<SysStoryPlayHistoryInfo> temp = MainApplication.dbUtils.findAll(Selector.from(SysStoryPlayHistoryInfo.class).orderBy("playDate", isDesc));

            // 从SysStoryPlayHistoryInfo中取出SysStoryInfo
            ArrayList<SysStoryInfo> list = new ArrayList<SysStoryInfo>();
            if (temp != null && temp.size() > 0) {
                for (SysStoryPlayHistoryInfo entity : temp) {
                    if (entity != null) {
                        SysStoryInfo storyInfo = entity.getMp3Info();
                        // The result of getMp3Info is added as it is, so a row without a story
                        // puts null in the list.
                        list.add(storyInfo);
                    }
                }

                return list;

            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
