package com.welnevan.lib.voice.recordMp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM from the microphone into a raw file, then encodes it to mp3 with LAME
 * (jump3r).
 */
public class AudioRecorder2Mp3Util {
    private static final int SAMPLE_RATE = 44100;
    private static final int MP3_KBPS = 64;

    private final String rawPath;
    private final String mp3Path;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording;

    /**
     * @param context not used
     */
    public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * Starts writing microphone audio to the raw file on a background thread.
     *
     * @return false when already recording or the microphone cannot be opened
     */
    public boolean startRecording() {
        if (isRecording) {
            return false;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return false;
        }
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (OutputStream out = new FileOutputStream(rawPath)) {
                    while (isRecording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        recordThread.start();
        return true;
    }

    /**
     * Stops recording and encodes the raw file into the mp3 file; runs on the calling thread.
     *
     * @return false when nothing was being recorded or encoding failed
     */
    public boolean stopRecordingAndConvertFile() {
        if (!isRecording) {
            return false;
        }
        stopThread();
        audioRecord.stop();
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_KBPS, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
            int n;
            while ((n = readFully(in, pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            encoder.close();
        }
    }

    private void stopThread() {
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0, n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    /**
     * @param flag 1 deletes the raw file, 2 the mp3 file, 3 both
     */
    public void cleanFile(int flag) {
        if ((flag & 1) != 0) {
            new File(rawPath).delete();
        }
        if ((flag & 2) != 0) {
            new File(mp3Path).delete();
        }
    }

    /**
     * Stops any recording and releases the microphone.
     */
    public void close() {
        stopThread();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
