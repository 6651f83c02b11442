package com.dalderen.shortsight.baidu;

import android.util.Base64;

public class Base64Util {

    /**
     * Standard Base64 text in one line, as the face service reads an image of type BASE64.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
