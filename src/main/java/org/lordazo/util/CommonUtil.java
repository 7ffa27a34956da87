/*
 * Shared helpers that pack an outgoing message as an MD5 digest followed by its DES ciphertext,
 * get the current time cut to whole seconds, and render bytes as lowercase hex.
 */
package org.lordazo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil {

    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);
    /**
     *  对下发消息的内容进行DES加密，并在密文前加上其MD5
     */
    public static byte[] messageAfterDESAndMD5(byte[] bytes) {
        byte [] des = DESUtils.desCbcEncrypt(bytes);
        // The digest is computed over the ciphertext, not over the original bytes.
        byte [] md5 = Md5Utils.getMD5(des);


        LOG.info("send bytes md5:{}",bytesToHexString(md5));
        LOG.info("send bytes des:{}",bytesToHexString(des));
        // The result length is the digest length plus the ciphertext length. The digest fills the
        // leading bytes and the ciphertext is copied right after it.
        byte[] sendContent = new byte[md5.length + des.length];
        for(int i = 0; i< md5.length; i++){
            sendContent[i] = md5[i];
        }

        for(int i = 0; i < des.length; i++){
            sendContent[ md5.length + i] = des[i];
        }

        return sendContent;
    }

    //获取当前时间（精确到秒）
    public static Date getCurrentTime() {
        // Formatting to a seconds-only pattern and parsing the text back drops the milliseconds of
        // the current time. If parsing failed, the stack trace is printed and null is returned.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date updateTime = null;
        try {
            updateTime = dfs.parse(dfs.format(new Date()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return updateTime;

    }

    /**
     * Emits two lowercase hex characters per byte and pads values below 16 with a zero, so {0x0A,
     * 0xFF} becomes "0aff". An empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }


}
