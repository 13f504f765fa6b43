/*
 * Converts between bytes and single-line Base64 text; NO_WRAP keeps line breaks out of the output.
 */
package com.midevio.master.utils.decrypt;

import android.util.Base64;

/**
 * Base64 text of bytes and back, for DecryptUtil. null stays null.
 */
public class ByteUtil {

    public static String ByteToString(byte[] input) {
        return input == null ? null : Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] StringToByte(String input) {
        // Malformed Base64 input makes Base64.decode throw IllegalArgumentException.
        return input == null ? null : Base64.decode(input, Base64.NO_WRAP);
    }
}
