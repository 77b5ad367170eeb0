/*
 * Decodes a whole in-memory SILK v3 stream packet by packet and writes the PCM to out as it goes.
 * A zero-length packet counts as lost and is concealed. A decoder exception resets the state, and
 * any frame left undecoded is written as silence, so the output keeps its timing.
 */
package org.jitsi.impl.neomedia.codec.audio.silk;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Public entry to libjitsi's SILK decoder, whose API is package-private: this class lives in its
 * package for that reason. Turns a WeChat voice file (optional 0x02, "#!SILK_V3", then packets of
 * a 16-bit little-endian byte count and that many bytes) into raw 16-bit little-endian mono PCM.
 */
public final class SilkDecoder {
    /**
     * A return value used only to mark a frame that was not decoded.
     */
    private static final int SILENCE = Integer.MIN_VALUE;

    /** Decodes at apiRate (8000..48000 Hz) into out; returns the number of samples written. */
    public static int decode(byte[] in, int apiRate, OutputStream out) throws IOException {
        // Example: a file that starts with 0x02 has its tag at offset 1, so its first packet
        // starts at 10; without that byte it starts at 9.
        int p = in.length > 0 && in[0] == 0x02 ? 1 : 0;
        if (in.length < p + 9 || !"#!SILK_V3".equals(new String(in, p, 9, StandardCharsets.US_ASCII))) {
            throw new IOException("not a SILK v3 file (no #!SILK_V3 tag)");
        }
        p += 9;
        SKP_Silk_decoder_state st = newState();
        SKP_SILK_SDK_DecControlStruct ctl = new SKP_SILK_SDK_DecControlStruct();
        ctl.API_sampleRate = apiRate;
        // The range decoder reads a few bytes past short packets, so each packet is copied into a
        // zero-padded buffer; the output holds a 20 ms frame at up to 48 kHz.
        byte[] pkt = new byte[1024 + 8];
        short[] pcm = new short[960];
        short[] n = new short[1];
        byte[] le = new byte[pcm.length * 2];
        boolean good = false;
        int samples = 0;
        while (p + 2 <= in.length) {
            // Example: the bytes 0x2C 0x01 give 44 + 256 = 300, a 300-byte packet.
            int len = (in[p] & 0xFF) | (in[p + 1] & 0xFF) << 8;
            p += 2;
            // 0xFFFF ends the stream, as does a length that runs past the input; the samples
            // already written are kept.
            if (len == 0xFFFF || p + len > in.length) {
                break;
            }
            // Zeroing first keeps bytes from the previous packet out of the range decoder's
            // over-read.
            Arrays.fill(pkt, (byte) 0);
            System.arraycopy(in, p, pkt, 0, Math.min(len, pkt.length));
            p += len;
            int lost = len == 0 ? 1 : 0;
            // For a lost packet, one concealment frame is made for each frame the last packet
            // held, and at least one.
            int todo = lost == 1 ? Math.max(1, ctl.framesPerPacket) : 1;
            do {
                int ret = SILENCE;
                try {
                    // Concealing a lost packet before the first good frame throws in this port.
                    if (lost == 0 || good) {
                        ret = DecAPI.SKP_Silk_SDK_Decode(st, ctl, lost, pkt, 0, len, pcm, 0, n);
                    }
                } catch (RuntimeException e) {
                    // A fresh state and a cleared frame counter end this packet's loop, so the
                    // next packet decodes from scratch.
                    st = newState();
                    good = false;
                    ctl.moreInternalDecoderFrames = 0;
                }
                if (ret == SILENCE) {
                    // A frame that could not be decoded keeps its 20 ms as silence.
                    n[0] = (short) (apiRate / 50);
                    Arrays.fill(pcm, 0, n[0], (short) 0);
                } else if (ret == 0 && lost == 0) {
                    // Only a successful real packet allows later lost packets to be concealed.
                    good = true;
                }
                for (int i = 0; i < n[0]; i++) {
                    // Low byte first, then high byte: the sample 0x1234 is written as 0x34 0x12.
                    le[2 * i] = (byte) pcm[i];
                    le[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                out.write(le, 0, 2 * n[0]);
                samples += n[0];
            } while (lost == 0 ? ctl.moreInternalDecoderFrames != 0 : --todo > 0);
        }
        return samples;
    }

    private static SKP_Silk_decoder_state newState() {
        SKP_Silk_decoder_state st = new SKP_Silk_decoder_state();
        if (DecAPI.SKP_Silk_SDK_InitDecoder(st) != 0) {
            throw new IllegalStateException("SILK decoder init failed");
        }
        return st;
    }
}
