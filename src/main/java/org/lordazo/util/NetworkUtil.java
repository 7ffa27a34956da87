/*
 * Validates IPv4 addresses and prefix lengths and computes network addresses by converting between
 * dotted strings, 32-bit ints and 32-character binary strings. getNetworkSegment runs the main
 * path. It validates both inputs, turns the prefix into a dotted mask with getNetworkMask, packs
 * mask and address into ints with getIpV4Value, ANDs them, and rebuilds the dotted form with
 * toDecimalNetwork. inSameNetwork builds on isValidIpWithMask and getNetworkSegment to compare two
 * "address/prefix" strings. Invalid input to these entry points raises RestControllerException.
 */
package org.lordazo.util;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
    private final static Logger logger = LoggerFactory.getLogger(NetworkUtil.class);
    private static final String IPV4_REGEX =
            "((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3})";

    /**
     * Accepts prefix lengths 0 to 32 as whole-string text without leading zeros: "24" passes, but
     * "024" and "33" fail.
     */
    private static final String MASK_REGEX = "0|[1-9]|[1-2]\\d?|30|31|32";

    private static final int IPV4_OCTECT_DIGITNUMBER = 8;

    private static final int IPV4_OCTECT_NUMBER = 4;

    private static final int IPV4_NETWORK_SEGMENT_DIGITNUMBER = 32;

    private static final Logger log = LoggerFactory.getLogger(NetworkUtil.class);


    public static String getNetworkSegment(String ipV4, String mask) throws Exception {

        String networkSegment = "";
        int maskVlaue = 0;
        int ipV4Value = 0;
        int networkSegmentValue = 0;

        if (!ipv4Validate(ipV4, IPV4_REGEX)) {
            log.warn("The ip format" + ipV4 + " is invalid");
            throw new RestControllerException("The ip format" + ipV4 + " is invalid");
        }

        if (!maskValidate(mask, MASK_REGEX)) {
            log.warn("The mask format" + mask + " is invalid");
            throw new RestControllerException("The mask format" + mask + " is invalid");
        }
        String networkMask = getNetworkMask(Integer.parseInt(mask.trim()));

        maskVlaue = getIpV4Value(networkMask);
        ipV4Value = getIpV4Value(ipV4.trim());
        // The AND keeps only the network bits. The result is negative when the first octet is 128
        // or more, and toDecimalNetwork handles that case.
        networkSegmentValue = maskVlaue & ipV4Value;
        networkSegment = toDecimalNetwork(networkSegmentValue);


        return networkSegment;

    }

    /**
     * Inverse of getIpV4Value: formats a packed 32-bit address as dotted decimal, reading each
     * 8-bit slice of its binary string as one octet.
     */
    public static String toDecimalNetwork(int networkSegmentValue) {
        String networkSegment = Integer.toBinaryString(networkSegmentValue);
        String zeroize = "";
        String decimalNetwork = "";
        String binaryOctect = "";
        String decimalOctect = "";
        for (int i = 0; i < IPV4_NETWORK_SEGMENT_DIGITNUMBER - networkSegment.length(); i++) {
            zeroize += "0";
        }
        networkSegment = zeroize + networkSegment;

        for (int i = 0; i < IPV4_OCTECT_NUMBER; i++) {
            binaryOctect = networkSegment.substring(i * IPV4_OCTECT_DIGITNUMBER, (i * IPV4_OCTECT_DIGITNUMBER) + IPV4_OCTECT_DIGITNUMBER);
            // The octet text of 0s and 1s is parsed as a decimal integer, and binaryToDecimal
            // reads its digits back as bits, so "11000000" becomes 192.
            decimalOctect = Integer.toString(binaryToDecimal(Integer.parseInt(binaryOctect)));
            if (i == 0) {
                decimalNetwork = decimalOctect;
            } else {
                decimalNetwork = decimalNetwork + "." + decimalOctect;
            }
        }
        return decimalNetwork;
    }

    /**
     * Splits a dotted string into one byte per part without checking the count, so the array
     * length follows the input. Any parse failure, including null input, yields four zero bytes
     * instead.
     */
    public static byte[] getIpV4Bytes(String ipOrMask) {
        try {
            String[] addrs = ipOrMask.split("\\.");
            int length = addrs.length;
            byte[] addr = new byte[length];
            for (int index = 0; index < length; index++) {
                addr[index] = (byte) (Integer.parseInt(addrs[index]) & 0xff);
            }
            return addr;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return new byte[IPV4_OCTECT_NUMBER];
        }
    }

    public static int getIpV4Value(String ipOrMask) {
        byte[] addr = getIpV4Bytes(ipOrMask);
        int ipAddr = addr[3] & 0xFF;
        ipAddr |= ((addr[2] << 8) & 0xFF00);
        ipAddr |= ((addr[1] << 16) & 0xFF0000);
        ipAddr |= ((addr[0] << 24) & 0xFF000000);
        return ipAddr;
    }

    private static boolean ipv4Validate(String ipAddr, String regex) {
        if (ipAddr == null) {
            return false;
        }
        return Pattern.matches(regex, ipAddr.trim());
    }

    private static boolean maskValidate(String mask, String regex) {
        if (mask == null) {
            return false;
        }
        return Pattern.matches(regex, mask.trim());
    }

    /**
     * Treats the decimal digits of its argument as binary digits, least significant first, so 1010
     * gives 0 + 2 + 0 + 8 = 10. Callers in this class pass at most eight digits, each 0 or 1.
     */
    public static int binaryToDecimal(int binaryNumber) {
        int decimal = 0;
        int p = 0;
        while (binaryNumber != 0) {
            int temp = binaryNumber % 10;
            decimal += temp * Math.pow(2, p);
            binaryNumber = binaryNumber / 10;
            p++;
        }
        return decimal;
    }

    /**
     * Builds a dotted mask from a prefix length. For 20 the bit string is twenty 1s and then
     * twelve 0s, giving 255.255.240.0. Values of 32 or more give all ones, and 0 or less gives all
     * zeros.
     */
    public static String getNetworkMask(int mask) {
        String networkMask = "";
        String tempMask = "";
        String binaryOctect = "";
        String decimalOctect = "";
        int j = mask;
        for (int i = 0; i < IPV4_NETWORK_SEGMENT_DIGITNUMBER; i++) {
            if (j > 0) {
                tempMask += "1";
            } else {
                tempMask += "0";
            }
            j--;
        }

        for (int i = 0; i < IPV4_OCTECT_NUMBER; i++) {
            binaryOctect = tempMask.substring(i * IPV4_OCTECT_DIGITNUMBER, i * IPV4_OCTECT_DIGITNUMBER + IPV4_OCTECT_DIGITNUMBER);
            decimalOctect = Integer.toString(binaryToDecimal(Integer.parseInt(binaryOctect)));
            if (i == 0) {
                networkMask = decimalOctect;
            } else {
                networkMask = networkMask + "." + decimalOctect;
            }
        }
        return networkMask;
    }

    public static boolean isValidIpWithMask(String ip) throws Exception {
        String ipv4 = null;
        String mask = null;
        String[] addrs = ip.split("\\/");
        if (2 != addrs.length) {
            return false;
        }

        ipv4 = addrs[0];
        if (!ipv4Validate(ipv4, IPV4_REGEX)) {
            return false;
        }
        mask = addrs[1];

        if (!maskValidate(mask, MASK_REGEX)) {
            return false;
        }
        return true;
    }

    public static boolean inSameNetwork(String ip1, String ip2) throws Exception {
        if (!isValidIpWithMask(ip1)) {
            log.warn("ip1 invalid:" + ip1);
            throw new RestControllerException("ip1 invalid:" + ip1);
        }

        if (!isValidIpWithMask(ip2)) {
            log.warn("ip2 invalid:" + ip2);
            throw new RestControllerException("ip2 invalid:" + ip2);
        }

        String ipv41 = null;
        String mask1 = null;
        String[] addrs1 = ip1.split("\\/");
        ipv41 = addrs1[0];
        mask1 = addrs1[1];

        String ipv42 = null;
        String mask2 = null;
        String[] addrs2 = ip2.split("\\/");
        ipv42 = addrs2[0];
        mask2 = addrs2[1];

        // Prefixes are compared as strings, so "24" and " 24" count as different, even though
        // getNetworkSegment would trim both.
        if (!mask1.equals(mask2)) {
            return false;
        }

        if (getNetworkSegment(ipv41, mask1).equals(getNetworkSegment(ipv42, mask2))) {
            return true;
        } else {
            return false;
        }
    }


}
