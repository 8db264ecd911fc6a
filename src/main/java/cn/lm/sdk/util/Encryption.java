package cn.lm.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the backend: the key is the key text's UTF-8 bytes (16 characters:
 * AES-128, 32: AES-256), the IV its first 16 bytes; cipher text travels as Base64 without line
 * breaks.
 */
public class Encryption {

    /**
     * @return Base64 of the cipher text, or "" when the key is unusable
     */
    public static String encrypt(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("encrypt failed: " + e);
            return "";
        }
    }

    /**
     * @return the plain text, or "" when the text or the key does not fit (a caller that parses
     * the result then fails as on any bad answer)
     */
    public static String decrypt(String base64, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("decrypt failed: " + e);
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }
}
