package com.velsarix.voicesend.view.sonview.synthesis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 1.同一参数的wav音频可以进行拼接操作
 * <p>
 * 2.合成后的音频名称为目标路径加 .wav
 */

public class Wavtowavutil {

    public static void main(String[] args) throws IOException {
        File[] wavList = {new File("D:/llsf/catWav1.wav"), new File("D:/llsf/catWav2.wav")};
        catWav(wavList, "D:/llsf/destWav");
    }

    /**
     * Joins inputs into one file. Each input's first 44 bytes are skipped and the rest is appended
     * to a temporary "<dest>.mm". That file is wrapped with a new header as "<dest>.wav", then
     * deleted. Inputs should share one format, since only one header is written: it takes the
     * sample rate from the inputs' headers. A failed read or write throws, leaving no joined WAV.
     */
    public static void catWav(File[] wavList, String destFilePath) throws IOException {

        File pcmfile = new File(destFilePath + ".mm");
        File wavfile = new File(destFilePath + ".wav");
        int sampleRate = 0;

        try (OutputStream output = new FileOutputStream(pcmfile)) {

            for (int i = 0; i < wavList.length; i++) {
                try (InputStream input = new FileInputStream(wavList[i])) {
                    //不读文件头
                    byte[] head = new byte[44];
                    // Treats each input as having a plain 44-byte header. Everything after it is
                    // copied as sample data.
                    input.read(head);
                    sampleRate = (head[24] & 0xff) | (head[25] & 0xff) << 8 | (head[26] & 0xff) << 16 | (head[27] & 0xff) << 24;

                    byte[] buffer = new byte[1000];
                    while (true) {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }

                        output.write(buffer, 0, len);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            pcmfile.delete();
            throw e;
        }

        pcmToWav(pcmfile, wavfile, sampleRate);

        pcmfile.delete();
    }

    /**
     * 录音的pcm转wav
     *
     * @param pcmfileName 源pcm文件
     * @param wavfileName 目标wav文件
     * @param sampleRate  采样频率
     * @throws IOException 读写失败，目标wav已删除
     */
    public static void pcmToWav(File pcmfileName, File wavfileName, int sampleRate) throws IOException {
        FileInputStream pcmfile = null;
        FileOutputStream wavfile = null;
        try {
            pcmfile = new FileInputStream(pcmfileName);
            wavfile = new FileOutputStream(wavfileName);
            // Measured before any copying. This byte count becomes both the data size and, plus
            // 36, the RIFF size in the header.
            long pcmTotaSize = pcmfile.getChannel().size();
            // The header says 16-bit mono at the given rate. Byte rate = 16000 * 1 * 16 / 8 = 32000
            // at 16000 Hz.
            writeWavHeader(wavfile, pcmTotaSize, 16, sampleRate, 1);

            byte[] buffer = new byte[1000];
            while (true) {
                int len = pcmfile.read(buffer);
                if (len == -1) {
                    break;
                }
                wavfile.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            wavfileName.delete();
            throw e;
        } finally {
            try {
                if (pcmfile != null) {
                    pcmfile.close();
                }
                if (wavfile != null) {
                    wavfile.flush();
                    wavfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 音频写文件头
     *
     * @param totalFileSize    pcm数据大小
     * @param bitsPersample    采样位数
     * @param sampleRate       采样频率
     * @param channelNums      声道数
     * @throws IOException 写入失败
     */
    public static void writeWavHeader(FileOutputStream os,
                                       long totalFileSize,
                                       int bitsPersample,
                                       int sampleRate, int channelNums)
            throws IOException {
        // The RIFF size leaves out the 8 bytes of "RIFF" and the size field itself. For example,
        // 1000 data bytes give 1000 + 44 - 8 = 1036.
        long totalFileSizes = totalFileSize + 44 - 8;//不含这8个字节
        long wavDataSize = totalFileSize;//pcm数据大小
        long byteRate = sampleRate * channelNums * bitsPersample / 8; // 每秒所需要的字节数

        byte h[] = new byte[44];

        //区块标志
        h[0] = 'R';
        h[1] = 'I';
        h[2] = 'F';
        h[3] = 'F';
        //其下所有音频数据的大小，加上44个字节的头文件大小，减去8个字节的前两个块大小。
        h[4] = (byte) (totalFileSizes & 0xffL);
        h[5] = (byte) ((totalFileSizes >> 8) & 0xffL);
        h[6] = (byte) ((totalFileSizes >> 16) & 0xffL);
        h[7] = (byte) ((totalFileSizes >> 24) & 0xffL);
        //类型
        h[8] = 'W';
        h[9] = 'A';
        h[10] = 'V';
        h[11] = 'E';

        /*子块一 fmt chunk*/
        //类型
        h[12] = 'f'; // 'fmt '
        h[13] = 'm';
        h[14] = 't';
        h[15] = ' ';
        //子块一大小，PCM(脉冲编码调制)为 16  (00 00 00 10)
        h[16] = 16;
        h[17] = 0;
        h[18] = 0;
        h[19] = 0;
        //音频格式，PCM(脉冲编码调制)为 1
        h[20] = 1;
        h[21] = 0;
        //声道数，单声道为 1，双声道为 2（L+R）
        h[22] = (byte) channelNums;
        h[23] = 0;
        //采样频率
        h[24] = (byte) (sampleRate & 0x00ff);
        h[25] = (byte) ((sampleRate >> 8) & 0x0ff);
        h[26] = (byte) ((sampleRate >> 16) & 0x0ff);
        h[27] = (byte) ((sampleRate >> 24) & 0x0ff);
        //每秒所需要的字节数（byteRate）
        h[28] = (byte) (byteRate & 0xffL);
        h[29] = (byte) ((byteRate >> 8) & 0xffL);
        h[30] = (byte) ((byteRate >> 16) & 0xffL);
        h[31] = (byte) ((byteRate >> 24) & 0xffL);
        //数据块对齐 (Block Align)
        h[32] = (byte) (channelNums * bitsPersample / 8); // block align
        h[33] = 0; // block align
        // 每个样本所需要的位数（BitsPerSample）(2个字节)
        h[34] = (byte) bitsPersample; // bits per sample
        h[35] = 0;

        /*子块二 data chunk*/
        //类型
        h[36] = 'd'; //'data'
        h[37] = 'a';
        h[38] = 't';
        h[39] = 'a';
        //pcm数据大小
        h[40] = (byte) (wavDataSize & 0xffL);
        h[41] = (byte) ((wavDataSize >> 8) & 0xffL);
        h[42] = (byte) ((wavDataSize >> 16) & 0xffL);
        h[43] = (byte) ((wavDataSize >> 24) & 0xffL);

        os.write(h, 0, 44);
    }

}
