package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String preferences kept encrypted in a SharedPreferences file. Values are encrypted with
 * AES/CBC under a 256-bit key derived (SHA-256) from the secure key, with a new random IV each
 * time. When encryptKeys is true the keys are encrypted too, with a fixed IV derived from the same
 * key, so one key always gives the same stored name. Every instance opened with the same file name
 * and secure key reads and writes the same data.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec secretKey;
    private final IvParameterSpec keyIv;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;

        byte[] keyBytes = sha256(secureKey.getBytes(StandardCharsets.UTF_8));
        this.secretKey = new SecretKeySpec(keyBytes, "AES");
        this.keyIv = new IvParameterSpec(Arrays.copyOf(sha256(keyBytes), IV_LENGTH));
    }

    public void put(String key, String value) {
        preferences.edit().putString(toStoredKey(key), encryptValue(value)).apply();
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent or its value cannot be
     * decrypted with this secure key.
     */
    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(toStoredKey(key), null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            return decryptValue(stored);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            UTILS.DebugLog("SecurePreferences", e);
            return defaultValue;
        }
    }

    public boolean containsKey(String key) {
        return preferences.contains(toStoredKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toStoredKey(key)).apply();
    }

    private String toStoredKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, keyIv);
            return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), BASE64_FLAGS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encryptValue(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, BASE64_FLAGS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decryptValue(String stored) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(stored, BASE64_FLAGS);
        if (bytes.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Stored value too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
