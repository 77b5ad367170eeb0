package com.velsarix.voicesend.util.pcmtomp3;

import java.io.IOException;

/**
 * Wraps 16-bit mono PCM in a WAV header.
 */
public class WavHeader {

    public interface Islisteners {
        void onsuccess(String wavPath);
    }

    public static void convertPCMFileToWAVFile(String pcmPath, String wavPath, Islisteners listener) throws IOException {
        throw new IOException("WAV writing is not written yet");
    }
}
