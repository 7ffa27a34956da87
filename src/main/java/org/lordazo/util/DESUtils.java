/*
 * Encrypts and decrypts with DES in CBC mode and PKCS5 padding, using one fixed key and IV and a
 * new Cipher for each call.
 */
package org.lordazo.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with the key and IV that the controller and its CPEs share.
 */
public class DESUtils {

    private static final byte[] KEY = "Lz#Cpe01".getBytes();
    private static final byte[] IV = "Lz#Ctl02".getBytes();

    public static byte[] desCbcEncrypt(byte[] bytes) {
        return desCbc(Cipher.ENCRYPT_MODE, bytes);
    }

    public static byte[] desCbcDecrypt(byte[] bytes) {
        return desCbc(Cipher.DECRYPT_MODE, bytes);
    }

    private static byte[] desCbc(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)),
                    new IvParameterSpec(IV));
            // Padding always adds 1 to 8 bytes, so 13 input bytes give 16 and 16 give 24.
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, including bad padding when decrypting, become
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
