/*
 * Records microphone audio in two phases that share the raw file. startRecording opens or reuses
 * an AudioRecord and starts a thread that copies 16-bit mono 44.1kHz samples into that file until
 * the volatile flag is cleared. stopRecordingAndConvertFile clears the flag and waits for that
 * thread so the file is complete. It then reads the file back in chunks and encodes each chunk
 * with LAME into the mp3 file on the calling thread.
 */
package com.welnevan.lib.voice.recordMp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM from the microphone into a raw file, then encodes it to mp3 with LAME
 * (jump3r's encoder core, which needs no javax.sound).
 */
public class AudioRecorder2Mp3Util {
    private static final int SAMPLE_RATE = 44100;
    private static final int MP3_KBPS = 64;
    private static final int MP3_QUALITY = 5;
    /**
     * Samples per encode chunk; the byte buffer holds twice as many, 32768 bytes.
     */
    private static final int PCM_SAMPLES = 16384;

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
        // The AudioRecord is kept between recordings and released only on failure or in close().
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        // An AudioRecord that failed to initialise is released and dropped, so the next call
        // builds a new one.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                // FileOutputStream replaces any earlier raw file, so each recording starts it
                // afresh.
                try (OutputStream out = new FileOutputStream(rawPath)) {
                    while (isRecording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        // Negative read results are error codes and are skipped rather than
                        // written.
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
        // Joining the writer thread first means the raw file is fully written and closed before it
        // is read back below.
        stopThread();
        audioRecord.stop();
        Lame lame = newLame();
        LameGlobalFlags gfp = lame.lame_init();
        gfp.num_channels = 1;
        gfp.in_samplerate = SAMPLE_RATE;
        gfp.mode = MPEGMode.MONO;
        gfp.brate = MP3_KBPS;
        gfp.quality = MP3_QUALITY;
        gfp.write_id3tag_automatic = false;
        if (lame.lame_init_params(gfp) < 0) {
            return false;
        }
        byte[] pcm = new byte[PCM_SAMPLES * 2];
        // With 16384 samples per chunk, the mp3 buffer comes to 16384*5/4 + 7200 = 27680 bytes.
        int[] samples = new int[PCM_SAMPLES];
        // LAME's worst case: 1.25 bytes a sample and 7200 bytes more
        byte[] mp3 = new byte[PCM_SAMPLES * 5 / 4 + 7200];
        try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
            int n;
            // Halving turns bytes into samples and drops an odd trailing byte; the loop ends when
            // a read yields no whole sample.
            while ((n = readFully(in, pcm) / 2) > 0) {
                // 16-bit little-endian samples into the high half of an int, as LAME takes them
                for (int i = 0; i < n; i++) {
                    // Example: bytes 0x34 then 0x12 give 0x12340000. The high byte keeps its sign
                    // through the shift, so negative samples stay negative.
                    samples[i] = (pcm[2 * i] & 0xff) << 16 | pcm[2 * i + 1] << 24;
                }
                // The same array fills both channel arguments; n is the number of samples in this
                // chunk.
                int written = lame.lame_encode_buffer_int(gfp, samples, samples, n, mp3, 0, mp3.length);
                if (written < 0) {
                    return false;
                }
                out.write(mp3, 0, written);
            }
            // Flushing writes out the frames LAME still holds after the last chunk.
            out.write(mp3, 0, lame.lame_encode_flush(gfp, mp3, 0, mp3.length));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releases the encoder on every exit from the try, including the early false return.
            lame.lame_close(gfp);
        }
    }

    /** jump3r's encoder and the modules it works through, joined as its own LameEncoder joins them. */
    private static Lame newLame() {
        // Each call builds a fresh set of modules, so no encoder state is shared between
        // conversions.
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Common common = new Common();
        Interface intf = new Interface();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        return lame;
    }

    private void stopThread() {
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the thread field is cleared
                // either way.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0, n;
        // Loops because one read may return fewer bytes than asked for; it stops when the buffer
        // is full or a read returns 0 or less.
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    /**
     * @param flag 1 deletes the raw file, 2 the mp3 file, 3 both
     */
    public void cleanFile(int flag) {
        // flag is a bit set: 1 and 3 reach this branch, 2 and 3 the next one, and 0 deletes
        // nothing. The result of delete is ignored, so a missing file causes no error.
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
        // Both steps check their state first, so close works even when nothing was started; a
        // later startRecording then builds a new AudioRecord.
        stopThread();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
