// Stand-in for the patched Volley that the app was written against: the text encoding of the
// session preference and of the map packages' question files, shared with the backend stand-in.
// AES/ECB with the fixed 16-byte key below, Base64 text. decryptWithNoPadding decrypts without
// padding and drops the trailing bytes below 0x20, so text encrypted with padding reads cleanly.
// Every method returns null on failure.
package com.android.volley;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class VUtils {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("StandInVolleyKey".getBytes(StandardCharsets.US_ASCII), "AES");

    private VUtils() {
    }

    public static String encryptWithPadding(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptWithPadding(String text) {
        return decrypt(text, "AES/ECB/PKCS5Padding", false);
    }

    public static String decryptWithNoPadding(String text) {
        return decrypt(text, "AES/ECB/NoPadding", true);
    }

    private static String decrypt(String text, String transformation, boolean stripControlBytes) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text));
            int end = plain.length;
            while (stripControlBytes && end > 0 && (plain[end - 1] & 0xff) < 0x20) {
                end--;
            }
            return new String(Arrays.copyOf(plain, end), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
