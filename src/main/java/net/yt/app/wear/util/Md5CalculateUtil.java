/*
 * Computes MD5 digests of files as hex strings formatted by BitUtil, either over the whole file or
 * over a byte range given by a start offset and a length. Both methods stream the file in
 * fixed-size chunks into one MessageDigest and close the stream in finally. On any exception they
 * print the stack trace and return null.
 */
package net.yt.app.wear.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5CalculateUtil {

    public static String getMD5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] dataBytes = new byte[8192];

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }

            return BitUtil.parseByte2HexStr(md.digest(), false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    /**
     * Hashes at most length bytes, starting at startIndex. capacity tracks how many range bytes
     * may still be taken from the next read. For length 5000, two full reads of 2048 leave 904, so
     * capacity drops to 904, and a third full read contributes only its first 904 bytes. If the
     * file ends first, the digest covers just the bytes that were read.
     */
    public static String getMD5(File file, int startIndex, long length) {
        FileInputStream fis = null;
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            fis.skip(startIndex);

            int capacity = 2048;
            byte[] dataBytes = new byte[capacity];

            if (capacity > length) {
                capacity = (int) length;
            }

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                if (capacity < nread) {
                    // last chunk: only the remaining bytes belong to the range
                    messagedigest.update(dataBytes, 0, capacity);
                    break;
                } else {
                    messagedigest.update(dataBytes, 0, nread);
                    length -= nread;
                    if (length == 0) {
                        break;
                    }

                    if (length < capacity) {
                        capacity = (int) length;
                    }
                }
            }

            return BitUtil.parseByte2HexStr(messagedigest
                    .digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


}
