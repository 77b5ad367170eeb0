package com.velsarix.voicesend.view.sonview.synthesis;

import java.io.File;
import java.io.IOException;

/**
 * Joins WAV files of one format into one WAV.
 */
public class WavMergeUtil {
    public static String mergeWav(File[] files, String outPath) throws IOException {
        throw new IOException("merging is not written yet");
    }
}
