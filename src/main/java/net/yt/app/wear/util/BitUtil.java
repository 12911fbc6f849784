package net.yt.app.wear.util;

import com.cylalix.util.ConvertUtil;

/**
 * Byte helpers for the SPP frames: big-endian fields and hex text.
 */
public class BitUtil {

    /** Upper-case hex, two digits a byte, no separator. */
    public static String parseByte2HexStr(byte[] buf) {
        return parseByte2HexStr(buf, true);
    }

    /** The eSIM SDK's hex encoders: upper case from toHexString, lower case from bytesToHex. */
    public static String parseByte2HexStr(byte[] buf, boolean upperCase) {
        return upperCase ? ConvertUtil.toHexString(buf, 0, buf.length) : ConvertUtil.bytesToHex(buf);
    }

    /** The unsigned 2-byte big-endian value at offset. */
    public static int bytesTo2IntBig(byte[] buf, int offset) {
        return ((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF);
    }

    /** Writes the low 2 bytes of value big-endian at offset. */
    public static void intTo2BytesBig(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    /** Writes the low 4 bytes of value big-endian at offset. */
    public static void longToBytesBig(byte[] buf, long value, int offset) {
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (value >> (24 - 8 * i));
        }
    }
}
