/*
 * Hashes text with Spring Security's MD5 password encoder, using Base64 output and no salt, and
 * checks a stored hash against plain text.
 */
package org.lordazo.radiusregister;

import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class Md5Util {
    public static String md5Encode(String visibleData){
        Md5PasswordEncoder md5 = new Md5PasswordEncoder();

        md5.setEncodeHashAsBase64(true);

        return md5.encodePassword(visibleData, null);
    }

    /**
     * Nothing is decoded here: the plain text is hashed again and compared with encodeData.
     */
    public static boolean md5DecodeValid(String encodeData, String visibleData){
        Md5PasswordEncoder md5 = new Md5PasswordEncoder();

        md5.setEncodeHashAsBase64(true);

        return md5.isPasswordValid(encodeData, visibleData, null);
    }

}
