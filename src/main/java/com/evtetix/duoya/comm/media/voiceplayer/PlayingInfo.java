/*
 * Holds process-wide playback state in static fields: the current story list, the story being
 * played, its index, position, total time, buffering value and play mode.
 */
package com.evtetix.duoya.comm.media.voiceplayer;

import com.evtetix.duoya.entity.SysStoryInfo;

import java.util.ArrayList;

public class PlayingInfo {
	
	/**
	 * 当前播放列表
	 */
	public static ArrayList<SysStoryInfo> myMusicList = new ArrayList<SysStoryInfo>();
	
	/**
	 * 当前播放信息
	 */
	public static SysStoryInfo mp3Info;
	/**当前播放位置*/
	public static int CURRENT_PLAY_INDEX = 0;
	/** 当前播放进度 */
	public static int CURRENT_PLAY_POSITION = 0;
	
	/** 总时长 */
	public static int TOTAL_TIME = 0;
	/** 缓冲的当前值 */
	public static int CURRENT_Buffering_Value = 0;
	/**音乐播放模式*/
	public static int CURRENT_PLAY_MODE = MusicPlayMode.PLAY_MODE_ORDER;
	
	/**
	 * Play-mode codes 0 to 3; CURRENT_PLAY_MODE starts at PLAY_MODE_ORDER.
	 */
	public class MusicPlayMode{
		/**顺序播放*/
		public static final int PLAY_MODE_ORDER = 0;
		/**列表循环*/
		public static final int PLAY_MODE_LIST_LOOP = 1;
		/**随机播放*/
		public static final int PLAY_MODE_RANDOM = 2;
		/**单曲循环*/
		public static final int PLAY_MODE_SINGLE = 3;
	}
}
