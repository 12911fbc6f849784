/*
 * Static helpers that convert between byte arrays, integers and hex, binary, ASCII or
 * Unicode-style strings, plus two SHA-1 digests. The only state they share is the HEX table.
 * strToAscii and intToBytes(int) build a hex string and parse it with strToBytes, and get2to16
 * formats each byte through longToHex. Byte order is big-endian except where a comment says
 * otherwise.
 */
package com.cylalix.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description : Convert related methods
 */

public class ConvertUtil {
    /**
     * Uppercase digit table used by toHexString; encodeHexString uses lowercase instead.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Reads len bytes walking down from offset, so the byte at offset ends up most significant:
     * {0x12, 0x34} with offset 1 and len 2 gives 0x3412. The loop stops early at index 0.
     */
    public static int toIntR(byte[] data, int offset, int len) {
        int ret = 0;
        while (offset >= 0 && len > 0) {
            ret <<= 8;
            ret |= data[offset--] & 0xFF;
            len--;
        }
        return ret;
    }

    /**
     * Keeps only the low eight bits of each char, so "A1" gives {0x41, 0x31} and chars above 0xFF
     * lose their high bits.
     */
    public static byte[] charToHex(String string) {
        char[] chars = string.toCharArray();
        ByteBuffer byteBuffer = ByteBuffer.allocate(chars.length);
        for (int i = 0; i < chars.length; i++) {
            byteBuffer.put((byte) (chars[i] & 0xFF));
        }
        return byteBuffer.array();
    }

    /**
     * {0x01, 0x02} gives 0x0102; only the last four bytes survive the shifts, and an empty array
     * gives 0.
     */
    public static int toInt(byte[] data) {
        int ret = 0;
        for (byte datum : data) {
            ret <<= 8;
            ret |= datum & 0xFF;
        }
        return ret;
    }

    /**
     * Encodes the string's bytes in the platform default charset as lowercase hex, so "A" gives
     * "41".
     */
    public static String encodeHexString(String str) {
        byte[] bytes = str.getBytes();
        int l = bytes.length;
        StringBuilder out = new StringBuilder(l * 2);
        for (int i = 0; i < l; i++) {
            out.append("0123456789abcdef".charAt((0xF0 & bytes[i]) >> 4));
            out.append("0123456789abcdef".charAt((0x0F & bytes[i]) >> 0));
        }
        return out.toString();
    }

    /**
     * Big-endian read of data[offset] through data[offset+len-1]; a len of 0 gives 0.
     */
    public static int toInt(byte[] data, int offset, int len) {
        int ret = 0;
        for (int i = offset; i < len + offset; i++) {
            ret <<= 8;
            ret |= data[i] & 0xFF;
        }
        return ret;
    }

    /**
     * {0x0A, (byte) 0xFF} with offset 0 and len 2 gives "0AFF"; masking after the shift keeps each
     * index in 0..15 for negative bytes.
     */
    public static String toHexString(byte[] data, int offset, int len) {
        char[] chars = new char[len * 2];
        for (int i = 0, j = offset; j < len + offset; j++) {
            chars[i++] = HEX[(data[j] >> 4) & 0xF];
            chars[i++] = HEX[data[j] & 0xF];
        }
        return new String(chars);
    }

    /**
     * Casts each byte to a char, so 0x41 gives 'A', while bytes from 0x80 up sign-extend to chars
     * 0xFF80 to 0xFFFF.
     */
    public static String hexToChar(byte[] data, int offset, int len) {
        char[] chars = new char[len];
        for (int i = 0, j = offset; j < len + offset; j++) {
            chars[i++] = (char) data[j];
        }
        return new String(chars);
    }

    /**
     * 字符串转字节数组
     *
     * @param hexString
     * @return
     */
    public static byte[] strToBytes(String hexString) {
        // Null, empty or odd-length input returns null; a non-hex pair makes parseInt throw
        // NumberFormatException.
        if (hexString == null || hexString.length() == 0 || hexString.length() % 2 != 0) {
            return null;
        }
        byte[] buf = new byte[hexString.length() / 2];
        StringBuffer buffer = new StringBuffer(hexString);
        for (int i = 0; i < buffer.length() - 1; ) {
            String s = hexString.substring(i, i + 2);
            buf[i / 2] = (byte) Integer.parseInt(s, 16);
            i += 2;
        }
        return buf;
    }

    /**
     * short转字节数组
     *
     * @param b
     * @return
     */
    public static byte[] shortToBytes(short b) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            // The offset is 8 for index 0 and 0 for index 1, so 0x1234 gives {0x12, 0x34}.
            int offset = (bytes.length - 1 - i) * 8;
            bytes[i] = (byte) ((b >>> offset) & 0xff);
        }
        return bytes;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0, j = bytes.length; i < j; i++) {
            digital = bytes[i];
            // Adding 256 maps a negative byte to 128..255, and the zero pad keeps two digits, so
            // {0x0F, (byte) 0xA0} gives "0fa0".
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * @param asc
     * @return 字符串转ASCII码
     */
    public static byte[] strToAscii(String asc) {
        if (asc == null) {
            return null;
        }
        char[] hex = asc.toCharArray();
        StringBuilder hexStr = new StringBuilder();
        for (int i = 0; i < hex.length; i++) {
            // The hex codes are joined without padding, so "AB" gives "4142" and then {0x41,
            // 0x42}; a char needing one or three digits shifts the pairs.
            String a = Integer.toHexString(hex[i]);
            hexStr.append(a);
        }
        return strToBytes(hexStr.toString());
    }

    /**
     * ASCII码转字符
     *
     * @param data
     * @return
     */
    public static String hexToAscii(String data) {
        int length = data.length() / 2; // 每两个十六进制为一个ascii字符
        // Integer division drops a trailing odd digit, so "414" yields one byte.
        byte bytes[] = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes);
    }

    /**
     * int转字节数组
     */
    public static byte[] intToBytes(int b) {
        // Minimal big-endian bytes: 0x1A2 becomes "01a2" and then {0x01, (byte) 0xA2}. A value of
        // 0 gives {0x00}, and negatives give four bytes.
        String s = Integer.toHexString(b);
        if (s.length() % 2 == 0) {
            return strToBytes(s);
        } else {
            return strToBytes("0" + s);
        }
    }

    /**
     * 按低字节在前的顺序进行数组转换
     */
    public static byte[] intToBytesBig(int res, int length) {
        // Byte k, counting from the low end, goes to index k, so the result is little-endian:
        // 0x0102 with length 2 gives {0x02, 0x01}.
        byte[] targets = new byte[length];
        for (int i = 0; i < length; i++) {
            targets[length - i - 1] = (byte) ((res >>> (length - i - 1) * 8) & 0xff);
        }
        return targets;
    }

    /**
     * int转字节数组
     */
    public static byte[] intToBytes(int res, int length) {
        // 0x0102 with length 3 gives {0x00, 0x01, 0x02}; a shorter length keeps only the low
        // bytes.
        byte[] targets = new byte[length];
        for (int i = 0; i < length; i++) {
            targets[i] = (byte) ((res >>> (length - i - 1) * 8) & 0xff);
        }
        return targets;
    }

    /**
     * 将十进制转化为十六进制字符串
     *
     * @param v       int value
     * @param minSize 十六进制字符窜最小长度
     * @return hex string
     */
    public static String intToHex(int v, int minSize) {
        // Pads with zeros on the left or keeps only the last minSize digits: (0x1A, 4) gives
        // "001A" and (0x12345, 4) gives "2345".
        String hexString = Integer.toHexString(v).toUpperCase();
        int length = hexString.length();
        if (length > minSize) {
            hexString = hexString.substring(length - minSize, length);
        } else if (length == minSize) {
        } else {
            StringBuffer sb = new StringBuffer(hexString);
            for (int i = 0; i < minSize - length; i++) {
                sb.insert(0, '0');

            }
            hexString = sb.toString();

        }
        return hexString;
    }


    /**
     * 二进制字符串转16进制
     *
     * @param two
     * @return
     */
    public static String get2to16(String two) {
        // Null, empty input or a length that is not a multiple of eight gives null;
        // "0000000111111111" gives "01FF", and characters other than 0 or 1 make parseLong throw.
        if (two == null || two.isEmpty()) {
            return null;
        }
        int len = two.length();
        StringBuffer sb = new StringBuffer();
        if (len % 8 == 0) {
            for (int i = 0; i < len; ) {
                String string = two.substring(i, i + 8);
                long parseLong = Long.parseLong(string, 2);
                sb.append(longToHex(parseLong, 2));
                i += 8;
            }

        } else {

            return null;
        }

        return sb.toString();
    }

    /**
     * long转十六进制字符串
     */
    public static String longToHex(long v, int minSize) {
        // Same padding and truncation as intToHex, applied to long values.
        String hexString = Long.toHexString(v).toUpperCase();
        int length = hexString.length();
        if (length > minSize) {
            hexString = hexString.substring(length - minSize, length);
        } else if (length == minSize) {
        } else {
            StringBuffer sb = new StringBuffer(hexString);
            for (int i = 0; i < minSize - length; i++) {
                sb.insert(0, '0');

            }
            hexString = sb.toString();

        }
        return hexString;
    }

    /**
     * Only two-digit codes are padded to four, so "A" gives "0041", while codes of one or three
     * hex digits stay unpadded.
     */
    public static String toUnicode(String s) {
        String[] as = new String[s.length()];
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            as[i] = Integer.toHexString(s.charAt(i) & 0xffff);
            if (as[i].length() == 2) {
                as[i] = "00" + as[i];
            }
            s1 += as[i];
        }
        return s1;

    }

    //初始化某个字符
    public static byte[] strset(int lenth, byte temp) {
        byte[] arr = new byte[lenth];
        for (int i = 0; i < lenth; i++) {
            arr[i] = temp;
        }
        return arr;
    }

    /**
     * 字节数组转换为int值（保持顺序）
     */
    public static int byte2int(byte[] arr) {
        // Gives the same big-endian value as toInt(byte[]), built by addition: {0x01, 0x00} gives
        // 256.
        int value = 0;
        for (int i = 0; i < arr.length; i++) {
            value += (arr[i] & 0xFF) << (8 * (arr.length - i - 1));
        }
        return value;
    }

    /**
     * 两个数组进行异位处理
     */
    public static byte[] byteXor(byte[] arr1, byte[] arr2) {
        // XORs arr1 with the first arr1.length bytes of arr2 and returns null when arr2 is
        // shorter.
        byte[] arr3 = new byte[arr1.length];
        if (arr1.length > arr2.length) {
            return null;
        }
        for (int i = 0; i < arr1.length; i++) {
            arr3[i] = (byte) (arr1[i] ^ arr2[i]);
        }
        return arr3;
    }

    //计算MAC
    public static byte[] calcMac(byte[] in) {
        MessageDigest sha1 = null;
        try {
            // The SHA-1 digest is reduced to its bytes 1, 2, 5 and 7, in that order.
            sha1 = MessageDigest.getInstance("SHA");
            byte[] part = sha1.digest(in);
            ByteBuffer mac = ByteBuffer.allocate(4);
            mac.put(part[1]);
            mac.put(part[2]);
            mac.put(part[5]);
            mac.put(part[7]);
            return mac.array();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static byte[] calcSignature(byte[] in) {
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
            return sha1.digest(in);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }


    //把int转为字节数组
    public static byte[] int2byte(int res) {
        // 0x01020304 gives {0x01, 0x02, 0x03, 0x04}, the same as intToBytes(res, 4).
        byte[] targets = new byte[4];
        targets[3] = (byte) (res & 0xff);
        targets[2] = (byte) ((res >> 8) & 0xff);
        targets[1] = (byte) ((res >> 16) & 0xff);
        targets[0] = (byte) (res >>> 24);
        return targets;
    }


}
