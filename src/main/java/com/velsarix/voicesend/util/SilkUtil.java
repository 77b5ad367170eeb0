package com.velsarix.voicesend.util;

/**
 * Decodes and plays WeChat voices (SILK v3) and plays WAV files.
 */
public class SilkUtil {

    public interface DecodeListener {
        void onStart();

        void onProgress(int progress);

        void onEnd(String path);
    }

    public void playandstop(String path, int sampleRate, DecodeListener listener) {
        throw new UnsupportedOperationException("voice playback is not written yet");
    }

    public void playandstopmusic(String path, DecodeListener listener) {
        throw new UnsupportedOperationException("WAV playback is not written yet");
    }

    public void playWav(String path, DecodeListener listener) {
        throw new UnsupportedOperationException("WAV playback is not written yet");
    }

    public void stopmusic() {
    }

    public static void transcode2PCMAsync(String inputPath, int sampleRate, String outputPcmPath, DecodeListener listener) {
        throw new UnsupportedOperationException("SILK decoding is not written yet");
    }
}
