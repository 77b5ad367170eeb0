/*
 * Plays one voice at a time through two separate paths: SILK files are decoded to 16-bit mono PCM
 * on a worker thread and streamed into an AudioTrack, while WAV files go to a MediaPlayer. Each
 * path tracks what is playing in one field. Every onStart and onEnd is delivered on the main
 * thread, where callers must also make the play and stop calls so those fields are touched from
 * one thread. A stopped or replaced player reports onEnd once. transcode2PCMAsync is separate and
 * only writes decoded PCM to a file.
 */
package com.velsarix.voicesend.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.jitsi.impl.neomedia.codec.audio.silk.SilkDecoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes and plays WeChat voices (SILK v3) and plays WAV files. Listeners are called on the main
 * thread; the play and stop calls are made there too.
 */
public class SilkUtil {

    public interface DecodeListener {
        void onStart();

        void onProgress(int progress);

        void onEnd(String path);
    }

    /** The voice now playing through AudioTrack, or null. */
    private Voice voice;
    /** The WAV now playing through MediaPlayer, with its path and listener, or null. */
    private MediaPlayer mediaPlayer;
    private String musicPath;
    private DecodeListener musicListener;

    /**
     * Decodes the voice off the main thread and plays it. A call while a voice plays stops that
     * one (its onEnd comes); a call for another path then plays the new one.
     */
    public void playandstop(String path, int sampleRate, DecodeListener listener) {
        // Read into a local because halt clears the voice field before the path is compared.
        Voice playing = voice;
        if (playing != null) {
            playing.halt();
            // Tapping the voice that is playing acts as stop: halt has already reported its onEnd,
            // and no new thread starts.
            if (playing.path.equals(path)) {
                return;
            }
        }
        // The new Voice is stored before it starts, so its main-thread callbacks can recognise it
        // as current.
        voice = new Voice(path, sampleRate, listener);
        voice.start();
    }

    private class Voice extends Thread {
        final String path;
        final int sampleRate;
        final DecodeListener listener;
        /**
         * Set from the main thread by halt and polled by the worker's write and wait loops.
         * volatile lets the worker see the change.
         */
        volatile boolean stopped;

        Voice(String path, int sampleRate, DecodeListener listener) {
            this.path = path;
            this.sampleRate = sampleRate;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                // The whole voice is decoded into memory before any sound plays, so onStart comes
                // only after decoding succeeds. A decode IOException skips playback and goes
                // straight to the end callback.
                SilkDecoder.decode(readFile(path), sampleRate, pcm);
                byte[] data = pcm.toByteArray();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when this voice was halted or replaced during decoding, so a
                        // stale thread never signals a start.
                        if (voice == Voice.this) {
                            listener.onStart();
                        }
                    }
                });
                // The buffer is at least 8192 bytes, which is also the chunk size for each write
                // below. In stream mode each write waits until the track has room.
                int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                track.play();
                // Checking stopped between chunks lets halt cut playback within one buffer's worth
                // of audio.
                for (int off = 0; off < data.length && !stopped; off += bufferSize) {
                    track.write(data, off, Math.min(bufferSize, data.length - off));
                }
                // The sound ends when the playback head has passed every written sample.
                while (!stopped && track.getPlaybackHeadPosition() < data.length / 2) {
                    // data.length / 2 is the sample count at two bytes per 16-bit mono sample. For
                    // 32000 bytes, the loop polls every 20 ms until the head reaches 16000.
                    SystemClock.sleep(20);
                }
                // Reached after a halt as well, so the worker thread itself releases the native
                // track.
                track.stop();
                track.release();
            } catch (IOException e) {
                Log.d("print", getClass().getSimpleName() + ">>>>---播放失败---------->" + path + " " + e);
            } finally {
                // Runs after success, a decode failure, a halt or any thrown exception. The voice
                // check lets onEnd fire from here only if halt has not already reported it.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (voice == Voice.this) {
                            voice = null;
                            listener.onEnd(path);
                        }
                    }
                });
            }
        }

        /** Stops this voice from the main thread; its onEnd comes at once. */
        void halt() {
            stopped = true;
            // Clearing the field first makes the worker's own end callback see that this voice is
            // no longer current and stay silent.
            voice = null;
            listener.onEnd(path);
        }
    }

    /**
     * Behaves the same as playWav under another name.
     */
    public void playandstopmusic(String path, DecodeListener listener) {
        playWav(path, listener);
    }

    /**
     * Plays a WAV with MediaPlayer. A call while one plays stops it (its onEnd comes); a call for
     * another path then plays the new one.
     */
    public void playWav(String path, DecodeListener listener) {
        // The current path is saved before stopmusic clears it, so a second tap on the same WAV
        // stops it without restarting.
        String playing = musicPath;
        stopmusic();
        if (path.equals(playing)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        musicPath = path;
        musicListener = listener;
        // Also called after an error, since no error listener is set.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ignores a completion from a player that has already been replaced or stopped.
                if (mediaPlayer == mp) {
                    stopmusic();
                }
            }
        });
        try {
            player.setDataSource(path);
            // prepare is the blocking form, so playback starts on the calling thread only once the
            // source is ready.
            player.prepare();
            player.start();
            listener.onStart();
        } catch (IOException e) {
            Log.d("print", getClass().getSimpleName() + ">>>>---播放失败---------->" + path + " " + e);
            // A failed start is torn down through stopmusic, so the listener gets onEnd without
            // ever having had onStart.
            stopmusic();
        }
    }

    public void stopmusic() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            DecodeListener listener = musicListener;
            String path = musicPath;
            // Fields are cleared before release and the callback, so a listener that starts
            // another WAV from onEnd finds nothing playing.
            mediaPlayer = null;
            musicPath = null;
            musicListener = null;
            player.release();
            listener.onEnd(path);
        }
    }

    /**
     * Decodes a voice at sampleRate into a raw 16-bit little-endian mono PCM file off the main
     * thread, then calls onEnd on the main thread. If the voice cannot be decoded, no PCM file is
     * left behind.
     */
    public static void transcode2PCMAsync(final String inputPath, final int sampleRate, final String outputPcmPath, final DecodeListener listener) {
        new Thread() {
            @Override
            public void run() {
                // try-with-resources closes the file before it is deleted on failure and before
                // onEnd is posted.
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPcmPath))) {
                    SilkDecoder.decode(readFile(inputPath), sampleRate, out);
                } catch (IOException e) {
                    Log.d("print", "SilkUtil>>>>---解码失败---------->" + inputPath + " " + e);
                    // onEnd still follows with the same output path, so the listener has to check
                    // that the file exists to tell failure from success.
                    new File(outputPcmPath).delete();
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnd(outputPcmPath);
                    }
                });
            }
        }.start();
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The whole file is read into one array sized from its length, and readFully throws if
        // fewer bytes arrive.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    private static void onMain(Runnable runnable) {
        // Each call makes a Handler on the main looper, so runnables posted from one thread run
        // there in the order posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
