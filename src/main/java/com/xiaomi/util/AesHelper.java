/*
 * Encrypts and decrypts UTF-8 text with AES under a key fixed at construction, and wraps every
 * failure in AesException. Both directions go through run, which makes a fresh Cipher on each
 * call, so an instance holds only the key.
 */
package com.xiaomi.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the given key; texts travel as Base64 (URL-safe, no wrap), as CryptoHelper sends them.
 */
public class AesHelper {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    /**
     * The key length is not checked here. A key that is not 16, 24 or 32 bytes fails at the first
     * call, as an AesException from init.
     */
    public AesHelper(byte[] keyBytes) {
        this.key = new SecretKeySpec(keyBytes, "AES");
    }

    public String encrypt(String content) throws AesException {
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8));
        // PKCS5 pads to 16-byte blocks, so a 5-byte text becomes 16 bytes and then 24 Base64
        // characters, with the '=' padding kept.
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String decrypt(String encryptedContent) throws AesException {
        byte[] encrypted;
        try {
            encrypted = Base64.decode(encryptedContent, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new AesException(e);
        }
        return new String(run(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input) throws AesException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new AesException(e);
        }
    }

    public static class AesException extends Exception {
        public AesException(Throwable cause) {
            super(cause);
        }
    }
}
