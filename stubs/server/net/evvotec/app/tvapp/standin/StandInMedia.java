/*
 * STAND-IN media of the stand-in server, made in code: each channel's stream is a plain HLS clip
 * (H.264 in MPEG-TS, 64x64, one solid colour per channel, 2-second segments of 10 frames), and
 * images are solid-colour PNGs.
 */
package net.evvotec.app.tvapp.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StandInMedia {
    private static final int SEGMENT_SECONDS = 2, FPS = 5, SIZE = 64, MBS = (SIZE / 16) * (SIZE / 16);
    private static final int SEGMENTS = 3, VIDEO_PID = 0x100, PMT_PID = 0x1000;

    private StandInMedia() {
    }

    /**
     * A media playlist of three segments: live follows the clock with no end, otherwise a clip
     * that ends.
     */
    static String playlist(int channel, boolean live, long nowMs) {
        long first = live ? nowMs / 1000 / SEGMENT_SECONDS - SEGMENTS : 0;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long n = first; n < first + SEGMENTS; n++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/digitallife/seg/").append(channel).append('/').append(n).append(".ts\n");
        }
        return live ? sb.toString() : sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /**
     * Segment n of a channel: PAT, PMT, then one PES per frame, an IDR frame first. The
     * continuity counters go on from segment n - 1.
     */
    static byte[] segment(int channel, long n) {
        int frames = SEGMENT_SECONDS * FPS, videoPackets = 0;
        byte[][] pes = new byte[frames][];
        for (int f = 0; f < frames; f++) {
            long pts = ((n * frames + f) * 90000L / FPS + 90000) & 0x1FFFFFFFFL;
            pes[f] = pes(f == 0 ? idrFrame(channel) : skipFrame(f), pts);
            videoPackets += (pes[f].length + 183) / 184;
        }
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int[] cc = {(int) (n & 15), (int) (n & 15), (int) (n * videoPackets & 15)};
        packets(ts, 0, psi(0x00, 0, 1, 0xC1, 0, 0, 0, 1, 0xE0 | PMT_PID >> 8, PMT_PID & 0xFF), cc, 0);
        packets(ts, PMT_PID, psi(0x02, 0, 1, 0xC1, 0, 0, 0xE0 | VIDEO_PID >> 8, VIDEO_PID & 0xFF, 0xF0, 0,
                0x1B, 0xE0 | VIDEO_PID >> 8, VIDEO_PID & 0xFF, 0xF0, 0), cc, 1);
        for (byte[] p : pes) packets(ts, VIDEO_PID, p, cc, 2);
        return ts.toByteArray();
    }

    // ---- H.264 (Baseline): each frame is an access unit delimiter and one slice ----

    private static final byte[] AUD = {0, 0, 0, 1, 0x09, (byte) 0xF0};

    private static byte[] idrFrame(int channel) {
        Bits sps = new Bits();
        sps.u(8, 66).u(8, 0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0);
        sps.ue(SIZE / 16 - 1).ue(SIZE / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0);
        // I slice of I_PCM macroblocks: the samples are the channel's colour, none below 16.
        int y = 40 + channel * 37 % 180, cb = 40 + channel * 71 % 180, cr = 40 + channel * 113 % 180;
        Bits idr = new Bits();
        idr.ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(1);
        for (int mb = 0; mb < MBS; mb++) {
            idr.ue(25).align();
            for (int i = 0; i < 384; i++) idr.u(8, i < 256 ? y : i < 320 ? cb : cr);
        }
        return concat(AUD, nal(0x67, sps), nal(0x68, pps), nal(0x65, idr));
    }

    /** A P frame whose macroblocks are all skipped: the picture stays as it was. */
    private static byte[] skipFrame(int frameNum) {
        Bits p = new Bits();
        p.ue(0).ue(5).ue(0).u(4, frameNum % 16).u(1, 0).u(1, 0).u(1, 0).se(0).ue(1).ue(MBS);
        return concat(AUD, nal(0x41, p));
    }

    /** Start code, header byte and the RBSP with its stop bit and emulation prevention. */
    private static byte[] nal(int header, Bits rbsp) {
        byte[] raw = rbsp.u(1, 1).align().out.toByteArray();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (byte b : raw) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, count;

        Bits u(int bits, long value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (int) (value >> i & 1);
                if (++count == 8) {
                    out.write(cur);
                    cur = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(len - 1, 0).u(len, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) u(1, 0);
            return this;
        }
    }

    // ---- MPEG-TS ----

    private static byte[] pes(byte[] es, long pts) {
        byte[] head = {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | pts >> 29 & 0x0E), (byte) (pts >> 22), (byte) (0x01 | pts >> 14 & 0xFE),
                (byte) (pts >> 7), (byte) (0x01 | pts << 1 & 0xFE)};
        return concat(head, es);
    }

    /** A PSI section after a zero pointer field; body is what follows section_length, less the CRC. */
    private static byte[] psi(int tableId, int... body) {
        byte[] s = new byte[3 + body.length + 4];
        int len = body.length + 4;
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | len >> 8);
        s[2] = (byte) len;
        for (int i = 0; i < body.length; i++) s[3 + i] = (byte) body[i];
        int crc = -1;
        for (int i = 0; i < 3 + body.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >> 24 - 8 * i);
        return concat(new byte[]{0}, s);
    }

    /** 188-byte packets; the last one is filled up with an adaptation field. */
    private static void packets(ByteArrayOutputStream ts, int pid, byte[] payload, int[] cc, int counter) {
        for (int pos = 0; pos < payload.length; ) {
            int n = Math.min(184, payload.length - pos), stuffing = 184 - n;
            ts.write(0x47);
            ts.write((pos == 0 ? 0x40 : 0) | pid >> 8);
            ts.write(pid & 0xFF);
            ts.write((stuffing > 0 ? 0x30 : 0x10) | cc[counter]++ & 0x0F);
            if (stuffing > 0) {
                ts.write(stuffing - 1);
                if (stuffing > 1) ts.write(0);
                for (int i = 2; i < stuffing; i++) ts.write(0xFF);
            }
            ts.write(payload, pos, n);
            pos += n;
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    // ---- PNG ----

    /** A 64x64 PNG of one colour, chosen by the seed. */
    static byte[] png(int seed) {
        int rgb = 0x404040 | seed & 0xBFBFBF;
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + SIZE * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> 8 * (2 - (x - 1) % 3));
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, SIZE, 0, 0, 0, SIZE, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = concat(type.getBytes(StandardCharsets.US_ASCII), data);
        CRC32 crc = new CRC32();
        crc.update(typed);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(typed);
        d.writeInt((int) crc.getValue());
    }
}
