package com.evtetix.lib.util.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a password; hexString gives the lowercase hex text that is sent to the server.
 */
public class EncrypMD5 {

    public byte[] eccrypt(String info) throws NoSuchAlgorithmException {
        // UTF-8 gives the same 16 bytes on every device. Null info throws.
        return MessageDigest.getInstance("MD5").digest(info.getBytes(Charset.forName("UTF-8")));
    }

    public static String hexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, and leading zeros are kept. Byte 0x0f gives "0f", so 16 bytes
            // give 32 chars. The & 0xF drops the sign bits of negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
