/*
 * Two small helpers: an upper-case hex MD5 of two joined strings, and a mapping from a window
 * config's gravity name to an Android Gravity constant.
 */
package com.unionpay.emopsdk.emop.util;

import android.view.Gravity;

import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    // Upper-case hex MD5 of both strings joined together.
    public static String md5Hex(String seedKey, String bizKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // The strings are joined with no separator, so ("ab","c") and ("a","bc") hash the same. A
        // null argument becomes the text "null".
        String content = seedKey + bizKey;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] digest = md5.digest();
        // MD5 yields 16 bytes, and each byte becomes two hex characters, giving a 32-character
        // result.
        char[] result = new char[digest.length*2];
        int pos = 0;
        for(int i=0; i<digest.length; i++){
            // Masking with 0xFF turns a negative byte such as -1 into 255, so both indexes stay
            // within 0..15; 255 gives "FF".
            int unsignedByte =  digest[i] & 0xFF;
            result[pos++] = HEX_DIGITS[unsignedByte >>> 4];
            result[pos++] = HEX_DIGITS[unsignedByte & 0x0F];
        }
        return new String(result);
    }

    // Unknown or missing gravity names fall back to bottom.
    public static int parseGravity(WebViewConfig windowConfig) {
        // windowConfig must not be null, and only its gravity field is read. Matching ignores
        // case, so "Center" gives Gravity.CENTER.
        String key = windowConfig.gravity;
        String gravityCode = key==null ? "" : key.toLowerCase();
        switch (gravityCode) {
            case "left":
                return Gravity.LEFT;
            case "center":
                return Gravity.CENTER;
            case "right":
                return Gravity.RIGHT;
            case "top":
                return Gravity.TOP;
            default:
                return Gravity.BOTTOM;
        }
    }
}
