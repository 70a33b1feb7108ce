package com.briraren.apm.android.util;

import java.security.MessageDigest;

/**
 * Returns the lowercase hex MD5 of the input, or "" if the digest is unavailable.
 */
public class Md5Util {
    public static String md5(String str) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            char[] cs = str.toCharArray();
            byte[] buff = new byte[cs.length];
            for( int i=0; i<cs.length; i++) {
                // Each char is cast to its low 8 bits, so only Latin-1 text hashes as its real
                // bytes.
                buff[i] = (byte) cs[i];
            }
            byte[] results = digest.digest(buff);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < results.length; i++) {
                int v = results[i]&0xff;
                // Pads to two digits so the result is always 32 characters. For example, 0x0a
                // becomes "0a", not "a".
                if(v<16){
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
