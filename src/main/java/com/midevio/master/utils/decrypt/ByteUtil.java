package com.midevio.master.utils.decrypt;

import java.util.Base64;

/**
 * Base64 text of bytes and back, for DecryptUtil. null stays null.
 */
public class ByteUtil {

    public static String ByteToString(byte[] input) {
        return input == null ? null : Base64.getEncoder().encodeToString(input);
    }

    public static byte[] StringToByte(String input) {
        return input == null ? null : Base64.getDecoder().decode(input);
    }
}
