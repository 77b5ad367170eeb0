/*
 * Writes a WAV header, copies the PCM file after it in 8 KB chunks, then hands the new path to the
 * listener on the calling thread.
 */
package com.velsarix.voicesend.util.pcmtomp3;

import com.velsarix.voicesend.view.sonview.synthesis.Wavtowavutil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps 16-bit mono PCM decoded at 16000 Hz (as every caller decodes) in a WAV header.
 */
public class WavHeader {

    public interface Islisteners {
        void onsuccess(String wavPath);
    }

    public static void convertPCMFileToWAVFile(String pcmPath, String wavPath, Islisteners listener) throws IOException {
        try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(wavPath)) {
            // The header's data size is the PCM file's byte count, read before copying. 16 bits,
            // 16000 Hz and 1 channel are fixed here, so the PCM must match them.
            Wavtowavutil.writeWavHeader(out, in.getChannel().size(), 16, 16000, 1);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // Reached only if every write succeeded and both files closed. An IOException skips the
        // listener and goes to the caller.
        listener.onsuccess(wavPath);
    }
}
