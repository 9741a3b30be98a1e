package app.protocol;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts media payloads with AES-128 in CTR mode. The cipher key is the first 16
 * bytes of SHA-256 over the given key; each encrypted payload starts with its own random 16-byte
 * counter block. Payloads longer than capacity are refused (null).
 */
public final class Decryptor {
    public final int capacity;
    private final SecureRandom random = new SecureRandom();

    public Decryptor(int capacity) {
        this.capacity = capacity;
    }

    private static SecretKeySpec keyOf(byte[] key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        if (key == null || data == null || data.length > capacity) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] result = new byte[16 + data.length];
            System.arraycopy(iv, 0, result, 0, 16);
            cipher.doFinal(data, 0, data.length, result, 16);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] key, byte[] data) {
        if (key == null || data == null || data.length < 16 || data.length - 16 > capacity) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
