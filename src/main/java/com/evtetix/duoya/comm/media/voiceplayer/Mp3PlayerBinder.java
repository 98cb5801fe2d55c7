package com.evtetix.duoya.comm.media.voiceplayer;

/**
 * Control contract for the player binder: doControl takes one of the action codes below plus an
 * action-specific value.
 */
public interface Mp3PlayerBinder {
	/**
	 * P 播放//
	 */
	public static final int MP3PLAY = 0x00;
	/**
	 * P 暂停//
	 */
	public static final int MP3PAUSE = 0x01;
	/**
	 * P 结束//
	 */
	public static final int MP3STOP = 0x02;
	/**
	 * R 播放//
	 */
	public static final int MP3REPLAY = 0x03;
	/**
	 * N 播放//
	 */
	public static final int MP3NEWPLAY = 0x04;

	public static final int MP3SeekToPLAY = 0x05;

	public boolean isPlaying();

	/**
	 * The value must be a String path for MP3PLAY and MP3NEWPLAY, an Integer millisecond position
	 * for MP3SeekToPLAY, and is ignored otherwise.
	 */
	public void doControl(int currAction, Object currValue);
}
