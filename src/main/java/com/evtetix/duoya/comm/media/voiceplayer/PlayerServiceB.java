/*
 * Plays MP3 files from a bound Android service whose binder takes Mp3PlayerBinder command codes
 * through doControl. Each command starts its own thread, which calls into one shared MediaPlayer
 * that is created on the first play and released on stop, on a load IOException or when the
 * service is destroyed. Progress, completion, stop and error are reported as broadcasts on the
 * play-page and main-page action strings, and no buffering updates are sent. The loaded path is
 * kept, so playing the same path again resumes playback instead of reloading it.
 */
package com.evtetix.duoya.comm.media.voiceplayer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * 后台播放音乐Service
 **/
@SuppressLint("NewApi")
public class PlayerServiceB extends Service{
    /**
     * Null before the first play and after stop, error, a load IOException or destroy; it is read
     * and written from each command thread and from the progress thread.
     */
    private MediaPlayer mp3Player;
    private MyBinder myBinder;
    /**
     * myplaypage中音乐播放的广播名称.对应PlayerServiceB.
     **/
    public static String PlayPageReceiver = "PlayPageReceiver";
    /**
     * 主界面(MainPage)中音乐播放的广播名称.对应PlayerServiceB.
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
     * Set to the running service in onCreate, so getInstance returns that object once the service
     * has been created.
     */
    static PlayerServiceB instance;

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
    public static PlayerServiceB getInstance(Context mContext){
        if (instance == null) {
            instance = new PlayerServiceB();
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
        // Returns false when no player exists; an IllegalStateException from MediaPlayer.isPlaying
        // is passed on to the caller.
        return (mp3Player != null && mp3Player.isPlaying());
    }

    /**
     * 自己的播放音乐功能
     */
    private void playMp3(String path) {
        // A null, blank or null-like path leaves the player untouched.
        if (!isNullOrNothing(path)){
            try {
                // First use: build the player, load the path synchronously with prepare(), and
                // record the path only after the load succeeds.
                if (null == mp3Player) {
                    mp3Player = new MediaPlayer();
                    mp3Player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置流媒体的类型为音乐类型：可有电话、音乐、耳机音量控制等
                    mp3Player.setDataSource(path);
                    mp3Player.prepare();
                    mp3Path = path;

                    mp3Player.setOnErrorListener(new OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // stopPlay releases the player and sets it to null, so the next play
                            // request builds and prepares a new one.
                            stopPlay();//清理资源
                            Intent intent = new Intent();
                            intent.setAction(PlayerServiceB.PlayPageReceiver);
                            intent.putExtra("state", "Error");//出错提醒
                            sendBroadcast(intent);
                            return false;
                        }
                    });

                    mp3Player.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Intent MainPageIntent = new Intent();
                            MainPageIntent.setAction(PlayerServiceB.MainPageMusicReceiver);
                            MainPageIntent.putExtra("state", "Completion");//完成提醒
                            sendBroadcast(MainPageIntent);
                        }
                    });
                } else {
                    // A new path resets and reloads the existing player; the same path skips
                    // loading, so start() resumes a paused track from its position.
                    if (!mp3Path.equals(path)) {//表示需重新播放
                        mp3Player.reset();//重置为初始状态
                        mp3Player.setDataSource(path);
                        mp3Player.prepare();//准备
                        mp3Path = path;
                    }
                }
                mp3Player.start();//播放

                //开启一个线程去广播播放进度条变化的消息
                if (updateProgressThread == null || (updateProgressThread != null && !updateProgressThread.isAlive())) {
                    // The loop ends once the player is no longer playing (pause, stop or
                    // completion), so each later play starts a fresh loop.
                    updateProgressThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read again on each pass, so a stop that sets it to null
                            // ends the loop; positions are in milliseconds, for example currTime
                            // 30000 of totalTime 180000.
                            while (mp3Player != null && mp3Player.isPlaying()) {
                                Intent intent = new Intent();
                                intent.setAction(PlayerServiceB.MainPageMusicReceiver);
                                intent.putExtra("state", "Playing");
                                intent.putExtra("currTime",mp3Player.getCurrentPosition());
                                intent.putExtra("totalTime",mp3Player.getDuration());
                                sendBroadcast(intent);
                                try {
                                    Thread.sleep(1000);//每隔1000ms发送一次广播
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    updateProgressThread.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException from setDataSource or prepare is handled here: the player is
                // released and cleared, so the next play takes the first-use branch; other
                // exceptions leave playMp3 and end the command thread.
                if (mp3Player != null) {
                    mp3Player.release();
                    mp3Player = null;
                }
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
            mp3Player.stop();//结束
            mp3Player.release();//关闭并释放资源.
            mp3Player = null;
        }

        //发送广播告诉ui界面更改按钮图片
        Intent intent = new Intent();
        // Stop is broadcast even when mp3Player was already null.
        intent.setAction(PlayerServiceB.PlayPageReceiver);
        intent.putExtra("state", "Stop");
        sendBroadcast(intent);
    }

    /**
     * Does the same steps as stopPlay(); url is not read.
     */
    private void stopPlay(String url){
        if (mp3Player != null){
            mp3Player.stop();//结束
            mp3Player.release();//关闭并释放资源.
            mp3Player = null;
        }

        //发送广播告诉ui界面更改按钮图片
        Intent intent = new Intent();
        intent.setAction(PlayerServiceB.PlayPageReceiver);
        intent.putExtra("state", "Stop");
        sendBroadcast(intent);
    }

    private void replayMp3(){
        if (mp3Player != null){
            // Restarts the loaded track from 0; it does nothing after stop, and it does not start
            // the progress loop.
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

    private void seekToPlayMp3(int progress) {
        // A zero or negative position is clamped to 0; for example, -500 seeks to 0 and 45000
        // seeks to 45 s.
        if (mp3Player != null){
            if (progress > 0){
                mp3Player.seekTo(progress);
            }else{
                mp3Player.seekTo(0);
            }

        }
    }

    /**
     * Same result as MP3PLAY.
     */
    private void newPlayMp3(String currPath) {
        playMp3(currPath);
    }

    @Override
    public void onDestroy() {
        // Releases the player so the service holds no media resources once destroyed.
        if (mp3Player != null){
            mp3Player.stop();//结束
            mp3Player.release();//关闭并释放资源.
            mp3Player = null;
        }
        super.onDestroy();
    }

    private class MyBinder extends Binder implements  Mp3PlayerBinder {
        /**
         * Each command starts a new thread, so commands can run at the same time as each other,
         * and the order in which two commands sent in a row take effect is not set by the order
         * they were sent in.
         */
        public void doControl(final int action, final Object value) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case MP3PLAY:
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
                        	// The cast and unboxing run on the command thread, so a value of the
                        	// wrong type fails there and not in the caller.
                        	Integer progress = (Integer) value;
                        	seekToPlayMp3(progress);
                        default:
                            break;
                    }
                }
            });
            thread.start();
        }

        public boolean isPlaying(){
            return isPlayerPlaying();
        }
    }


    /**
     * 判断是否是空或空字符串
     * */
    public static boolean isNullOrNothing(String str){
        // Only spaces are removed before comparing, so " nu ll " counts as empty, while a string
        // of tabs does not.
        if (str == null || str.equals(null) || str.replace(" ", "").equals("") || str.replace(" ", "").equals("null") || str.replace(" ", "").equals("NULL") || str.replace(" ", "").equals("Null"))
            return true;
        return false;
    }
}
