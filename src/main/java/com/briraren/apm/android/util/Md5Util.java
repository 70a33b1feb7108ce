/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters, or
 * an empty string if hashing throws.
 */
package com.briraren.apm.android.util;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String str) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // The text is encoded as UTF-8, so every character hashes as its real bytes.
            byte[] buff = str.getBytes("UTF-8");
            byte[] results = digest.digest(buff);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < results.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes 255,
                // written "ff"; values below 16 get a leading zero, so 10 becomes "0a".
                int v = results[i]&0xff;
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
