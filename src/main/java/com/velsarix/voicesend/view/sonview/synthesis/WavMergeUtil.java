/*
 * Hands the join to Wavtowavutil at outPath minus its extension, then returns that base path with
 * ".wav" added.
 */
package com.velsarix.voicesend.view.sonview.synthesis;

import java.io.File;
import java.io.IOException;

/**
 * Joins WAV files of one format into one WAV, through Wavtowavutil.
 */
public class WavMergeUtil {
    /** outPath ends in ".wav"; returns it once the joined file is written there. */
    public static String mergeWav(File[] files, String outPath) throws IOException {
        // Example: /a/b.x.wav gives /a/b.x. An outPath with no dot makes lastIndexOf return -1,
        // and substring then throws.
        String dest = outPath.substring(0, outPath.lastIndexOf("."));
        Wavtowavutil.catWav(files, dest);
        return dest + ".wav";
    }
}
