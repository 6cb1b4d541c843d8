// Stand-in helper shared by the stand-in camera and player: writes and reads the header of an MP4
// file (duration and picture size in the 'mvhd' and 'tkhd' boxes). Media data is never written or
// decoded.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Mp4Header {
    private static final int[] UNITY_MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    /** ftyp + moov(mvhd, trak(tkhd)) for a video of durationMs and width x height. */
    public static byte[] write(int durationMs, int width, int height) {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108 + 8 + 92);
        b.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(8 + 108 + 8 + 92).put(ascii("moov"));
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        matrix(b).put(new byte[24]).putInt(2);
        b.putInt(8 + 92).put(ascii("trak"));
        b.putInt(92).put(ascii("tkhd")).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(durationMs)
                .put(new byte[8]).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        matrix(b).putInt(width << 16).putInt(height << 16);
        return b.array();
    }

    /** {duration in ms, width, height} from the start of an MP4 stream; zeros where absent. */
    public static int[] read(InputStream in) throws IOException {
        byte[] head = new byte[64 * 1024];
        int n = 0;
        int len;
        // Only the first 64 KiB is read, so a moov box placed after the media data gives zeros,
        // where a full MP4 reader would still find it.
        while (n < head.length && (len = in.read(head, n, head.length - n)) > 0) {
            n += len;
        }
        ByteBuffer b = ByteBuffer.wrap(head, 0, n);
        int[] info = new int[3];
        int mvhd = find(head, n, "mvhd");
        if (mvhd >= 0 && mvhd + 32 <= n) {
            boolean v1 = head[mvhd] == 1;
            long timescale = b.getInt(mvhd + (v1 ? 20 : 12)) & 0xffffffffL;
            long duration = v1 ? b.getLong(mvhd + 24) : b.getInt(mvhd + 16) & 0xffffffffL;
            info[0] = timescale == 0 ? 0 : (int) (duration * 1000 / timescale);
        }
        int tkhd = find(head, n, "tkhd");
        if (tkhd >= 8) {
            int end = tkhd - 8 + b.getInt(tkhd - 8);
            if (end <= n) {
                info[1] = b.getInt(end - 8) >>> 16;
                info[2] = b.getInt(end - 4) >>> 16;
            }
        }
        return info;
    }

    private static ByteBuffer matrix(ByteBuffer b) {
        for (int v : UNITY_MATRIX) {
            b.putInt(v);
        }
        return b;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Boxes are found by searching raw bytes for the type, not by walking box sizes as the format
     * defines.
     */
    private static int find(byte[] data, int n, String type) {
        byte[] t = ascii(type);
        for (int i = 0; i + 4 <= n; i++) {
            if (data[i] == t[0] && data[i + 1] == t[1] && data[i + 2] == t[2] && data[i + 3] == t[3]) {
                return i + 4;
            }
        }
        return -1;
    }
}
