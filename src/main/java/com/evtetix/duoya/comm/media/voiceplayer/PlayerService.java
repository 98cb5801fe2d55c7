/*
 * Plays MP3 files from a bound Android service: a client binds, gets a binder that implements
 * Mp3PlayerBinder, and sends integer command codes through doControl. The commands are queued onto
 * one worker thread, which drives a single MediaPlayer that is created on the first play and
 * released on stop, on error or when the service is destroyed. Results go back to the UI as
 * broadcasts: the play-page action receives Stop and Error, and the main-page action receives
 * Buffering percentages, a Playing update once per second, and Completion. The path of the loaded
 * source is kept, so a play request for the same path resumes playback instead of reloading it.
 */
package com.evtetix.duoya.comm.media.voiceplayer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台播放音乐Service
 **/
@SuppressLint("NewApi")
public class PlayerService extends Service{
    /**
     * Null before the first successful play and again after stop, error or destroy; the helpers
     * below check it before each use.
     */
    private MediaPlayer mp3Player;
    /**
     * Built on the first bind and returned to every later bind, so all clients talk to the same
     * binder.
     */
    private MyBinder myBinder;
    /**
     * Created with the service and shut down in onDestroy, after the player has been released.
     */
    private final ExecutorService controlExecutor = Executors.newSingleThreadExecutor();
    /**
     * myplaypage中音乐播放的广播名称.对应PlayerService.
     **/
    public static String PlayPageReceiver = "PlayPageReceiver";
    /**
     * 主界面(MainPage)中音乐播放的广播名称.对应PlayerService.
     **/
    public static String MainPageMusicReceiver = "MainPageMusicReceiver";
    /**
     * 正在播放的音乐MP3路径
     **/
    private String mp3Path = "";
    /**
     * Progress loop; a new one is started only when none exists or the previous one has ended.
     */
    private Thread updateProgressThread;
    /**
     * Set to the running service in onCreate, so getInstance returns that object once the system
     * has created the service.
     */
    static PlayerService instance;

    @Override
    public IBinder onBind(Intent intent) {
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        return  myBinder;
    }

    /**
     * Returns the stored instance; the context argument is not read.
     */
    public static PlayerService getInstance(Context mContext){
        if (instance == null) {
            instance = new PlayerService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 判断播放器是否已初始化并正在播放
     **/
    public boolean isPlayerPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
        // release, so any exception here is reported as not playing.
        try {
            return (mp3Player != null && mp3Player.isPlaying());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 自己的播放音乐功能
     */
    private void playMp3(String path) {
        // A null, blank or null-like path leaves the player untouched.
        if (!isNullOrNothing(path)){
            try {
                // First use: build the player, load the path synchronously with prepare(), then
                // attach the error, completion and buffering listeners to this player object.
                if (null == mp3Player) {
                    mp3Player = new MediaPlayer();
                    mp3Player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置流媒体的类型为音乐类型：可有电话、音乐、耳机音量控制等
                    // mp3Path is updated once the source is prepared; a failed load releases the
                    // player so the next play builds a fresh one.
                    try {
                        mp3Player.setDataSource(path);
                        mp3Player.prepare();
                    } catch (Exception e) {
                        mp3Player.release();
                        mp3Player = null;
                        throw e;
                    }
                    mp3Path = path;

                    mp3Player.setOnErrorListener(new OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // stopPlay releases the player and sets it to null, so the next play
                            // request creates and prepares a new one.
                            stopPlay();//清理资源
                            Intent intent = new Intent();
                            intent.setAction(PlayerService.PlayPageReceiver);
                            intent.putExtra("state", "Error");//出错提醒
                            sendBroadcast(intent);
                            return false;
                        }
                    });

                    // Completion goes to the main-page action, while Error and Stop go to the
                    // play-page action.
                    mp3Player.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Intent MainPageIntent = new Intent();
                            MainPageIntent.setAction(PlayerService.MainPageMusicReceiver);
                            MainPageIntent.putExtra("state", "Completion");//完成提醒
                            sendBroadcast(MainPageIntent);
                        }
                    });

                    // Sends the buffering percent (0 to 100) to the main page; a failure while
                    // broadcasting is ignored.
                    mp3Player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                        public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(PlayerService.MainPageMusicReceiver);
                                intent.putExtra("state", "Buffering");
                                intent.putExtra("percent",percent);
                                sendBroadcast(intent);
                            } catch (Exception e) {
                            }

                        }
                    });
                } else {
                    // If the path is the same, loading is skipped and start() below resumes a
                    // paused track from its current position; if loading a new path fails, mp3Path
                    // keeps its old value.
                    if (!mp3Path.equals(path)) {//表示需重新播放
                        try {
                            mp3Player.reset();//重置为初始状态
                            mp3Player.setDataSource(path);
                            mp3Player.prepare();//准备
                            mp3Path = path;
                        } catch (Exception e) {
                        }
                    }
                }
                mp3Player.start();//播放

                //开启一个线程去广播播放进度条变化的消息
                if (updateProgressThread == null || (updateProgressThread != null && !updateProgressThread.isAlive())) {
                    // The loop ends as soon as the player stops playing (pause, stop or
                    // completion), so each later play starts a fresh loop, and only one loop is
                    // running while the previous one is still alive.
                    updateProgressThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The field is read again on each pass, so a stop that sets the
                                // player to null ends the loop; any exception, such as a call on a
                                // released player, also ends it quietly.
                                while (mp3Player != null && mp3Player.isPlaying()) {
                                    Intent intent = new Intent();
                                    intent.setAction(PlayerService.MainPageMusicReceiver);
                                    intent.putExtra("state", "Playing");
                                    // Both values are in milliseconds; for example, 30 s into a
                                    // 3-minute track gives currTime 30000 and totalTime 180000.
                                    intent.putExtra("currTime",mp3Player.getCurrentPosition());
                                    intent.putExtra("totalTime",mp3Player.getDuration());
                                    sendBroadcast(intent);
                                    try {
                                        Thread.sleep(1000);//每隔1000ms发送一次广播
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    updateProgressThread.start();
                }
            } catch (Exception e) {
                // Any failure, including one rethrown from the first load, is printed, and
                // playback does not start.
                e.printStackTrace();
            }
        }
    }

    //暂停播放音乐
    private void pausePlay(){
        if (mp3Player != null){
            mp3Player.pause();
        }
    }

    //停止播放音乐
    private void stopPlay(){
        if (mp3Player != null){
            // stop is not allowed in the error state; release still frees the player.
            try {
                mp3Player.stop();//结束
            } catch (IllegalStateException e) {
            }
            mp3Player.release();//关闭并释放资源.
            mp3Player = null;
        }

        //发送广播告诉ui界面更改按钮图片
        Intent intent = new Intent();
        // This broadcast is sent even when mp3Player was already null, so the UI gets Stop either
        // way.
        intent.setAction(PlayerService.PlayPageReceiver);
        intent.putExtra("state", "Stop");
        sendBroadcast(intent);
    }

    private void replayMp3(){
        if (mp3Player != null){
            // Restarts the loaded track from 0; does nothing after stop because the player is null
            // then, and it does not start the progress loop, which only playMp3 starts.
            mp3Player.seekTo(0);
            mp3Player.start();
        }
    }

    public void release(){

    }

    public void pause(){

    }

    public void doPauseResume(){

    }

    /**
     * A zero or negative position is clamped to 0; for example, -500 seeks to 0 and 45000 seeks to
     * 45 s, because seekTo takes milliseconds. A paused player stays paused.
     */
    private void seekToPlayMp3(int progress) {
        if (mp3Player != null){
            if (progress > 0){
                mp3Player.seekTo(progress);
            }else{
                mp3Player.seekTo(0);
            }

        }
    }

    /**
     * Same result as MP3PLAY: a new path reloads the player and the same path resumes playback.
     */
    private void newPlayMp3(String currPath) {
        playMp3(currPath);
    }

    @Override
    public void onDestroy() {
        if (mp3Player != null){
            mp3Player.stop();//结束
            mp3Player.release();//关闭并释放资源.
            mp3Player = null;
        }
        // shutdown still runs commands already queued but rejects new ones, so a doControl call
        // after this throws RejectedExecutionException.
        controlExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Commands run one at a time on a single worker thread, in the order they were sent.
     */
    private class MyBinder extends Binder implements  Mp3PlayerBinder {
        /**
         * value must be a String path for MP3PLAY and MP3NEWPLAY and an Integer position in
         * milliseconds for MP3SeekToPLAY; the other actions ignore it, and unknown codes do
         * nothing.
         */
        public void doControl(final int action, final Object value) {
            controlExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case MP3PLAY:
                            // playMp3 compares the new path with the stored one and reloads
                            // when they differ.
                            playMp3((String) value);
                            break;
                        case MP3PAUSE:
                            pausePlay();
                            break;
                        case MP3STOP:
                            stopPlay();
                            break;
                        case MP3REPLAY:
                            replayMp3();
                            break;
                        case MP3NEWPLAY:
                            newPlayMp3((String)value);
                            break;
                        case MP3SeekToPLAY:
                        	// The cast and unboxing run on the worker thread, so a value of the
                        	// wrong type fails there and not in the caller.
                        	Integer progress = (Integer) value;
                        	seekToPlayMp3(progress);
                        default:
                            break;
                    }
                }
            });
        }

        public boolean isPlaying(){
            return isPlayerPlaying();
        }
    }


    /**
     * 判断是否是空或空字符串
     * */
    public static boolean isNullOrNothing(String str){
        // Only space characters are removed before comparing, so "  " and " nu ll " both count as
        // empty, while a string of tabs does not.
        if (str == null || str.equals(null) || str.replace(" ", "").equals("") || str.replace(" ", "").equals("null") || str.replace(" ", "").equals("NULL") || str.replace(" ", "").equals("Null"))
            return true;
        return false;
    }
}
