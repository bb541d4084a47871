package app.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the app's private files: AES (ECB, PKCS5 padding) with the key text's UTF-8
 * bytes as the key (16 characters, see BaseApplication.padKey). Both return null when the key or
 * data is missing or the data does not decrypt.
 */
public final class CipherUtils {
    public static byte[] encrypt(String key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(String key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * A fixed-length key for text (hex MD5 of its UTF-8 bytes), e.g. a preference key for a link or
     * for a file's path plus length; null for null text.
     */
    public static String encodeKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] run(int mode, String key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
