package net.yt.app.wear.util;

public class HexUtil {

    /** Lower-case hex, two digits a byte. */
    public static String encodeHexStr(byte[] data) {
        return BitUtil.parseByte2HexStr(data, false);
    }
}
