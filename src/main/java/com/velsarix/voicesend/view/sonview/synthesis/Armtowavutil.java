/*
 * Converts a voice file into a WAV in the external cache directory and reports the WAV path
 * through a callback. transcode2PCM first copies the source, minus its first byte, into a
 * timestamp-named .amr file. It then hands that copy to SilkUtil for asynchronous decoding to PCM
 * at 16000, and when decoding ends it wraps the PCM in a WAV header through WavHeader. The
 * listener fires only after that last step reports success.
 */
package com.velsarix.voicesend.view.sonview.synthesis;

import android.content.Context;

import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.util.pcmtomp3.WavHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Armtowavutil {
    public interface Isonsuccesslisteners{
        void onsuccess(String outpth);
    }
    public void transcode2PCM(Context con, String path, Isonsuccesslisteners isonsuccesslisteners) {
        // The intermediate copy is named by the current millisecond, so calls made at different
        // milliseconds get separate files; the copy is not deleted here.
        File amroutFile=new File(con.getExternalCacheDir()+"/" + System.currentTimeMillis() + ".amr");
        try (FileInputStream in = new FileInputStream(new File(path));
             FileOutputStream out = new FileOutputStream(amroutFile)) {
            int i=0;
            byte[] buffer = new byte[1024 * 8];
            int len;
            // The first byte of the source file is dropped
            while ((len = in.read(buffer)) != -1) {
               // i marks the first chunk, and only that chunk skips its leading byte by writing
               // len-1 bytes from offset 1. With an 8 KB buffer and reads of 8192, 8192 and 3616
               // bytes, the copy receives 8191, 8192 and 3616.
               if (i==0){
                   out.write(buffer, 1, len-1);
                   i=1;
               }else {
                   out.write(buffer,  0,len);
               }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a copy failure the method returns without calling the listener, so the caller
            // hears nothing back.
            return;
        }
        File sourceFile = new File(path);
        // Both outputs take the source's base name, the text before its last dot, so "rec.amr"
        // gives rec.wav and rec.pcm. The name must contain a dot, because lastIndexOf returns -1
        // otherwise and substring(0, -1) throws.
        File wavoutFile = new File(con.getExternalCacheDir(), sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + ".wav");
        File pcmoutFile = new File(con.getExternalCacheDir(), sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + ".pcm");
        SilkUtil.transcode2PCMAsync(amroutFile.getPath(), 16000, pcmoutFile.getAbsolutePath(), new SilkUtil.DecodeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(final String transcode2pcm) {
                try {
                    WavHeader.convertPCMFileToWAVFile(pcmoutFile.getPath(), wavoutFile.getPath(), new WavHeader.Islisteners() {
                        @Override
                        public void onsuccess(String outpth) {
                            isonsuccesslisteners.onsuccess(outpth);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

}
