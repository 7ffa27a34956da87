package org.lordazo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 digests that head every UDP and TCP message exchanged with the CPEs.
 */
public class Md5Utils {

    public static byte[] getMD5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when digestData, which ends originData, is the MD5 of the bytes before it.
     */
    public static boolean md5Equal(byte[] originData, byte[] digestData) {
        byte[] content = Arrays.copyOf(originData, originData.length - digestData.length);
        return Arrays.equals(getMD5(content), digestData);
    }
}
