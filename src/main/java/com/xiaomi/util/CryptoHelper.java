/*
 * Each instance generates a random 128-bit AES key, encrypts it with RSA/ECB/PKCS1Padding using
 * the public key of an embedded X.509 certificate and keeps that result. encrypt returns the
 * AES-encrypted content together with the encrypted key, so a holder of the matching private key
 * can recover the AES key. decrypt uses the same instance key, so a response must be decrypted by
 * the instance that built the request. The parsed public key is cached statically and shared by
 * all instances. Checked failures are wrapped in CryptoException.
 */
package com.xiaomi.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CryptoHelper{
    /**
     * Volatile cache with no lock. Concurrent first calls may each parse the certificate and store
     * an equal key.
     */
    private static volatile PublicKey publicKey;
    /**
     * PEM text handed to CertificateFactory; only its public key is used.
     */
    private static String certificate = "-----BEGIN CERTIFICATE-----\n" +
                                        "MIICDzCCAXigAwIBAgIEWMX4OjANBgkqhkiG9w0BAQUFADBMMQswCQYDVQQGEwJD\n" +
                                        "TjEPMA0GA1UEChMGeGlhb21pMQ8wDQYDVQQLEwZ4aWFvbWkxGzAZBgNVBAMTEmFj\n" +
                                        "Y291bnQueGlhb21pLmNvbTAeFw0xNzAzMTMwMTM5MDZaFw0xODAzMTMwMTM5MDZa\n" +
                                        "MEwxCzAJBgNVBAYTAkNOMQ8wDQYDVQQKEwZ4aWFvbWkxDzANBgNVBAsTBnhpYW9t\n" +
                                        "aTEbMBkGA1UEAxMSYWNjb3VudC54aWFvbWkuY29tMIGfMA0GCSqGSIb3DQEBAQUA\n" +
                                        "A4GNADCBiQKBgQCRDQSxAwWUmA57Isfphgl7H+QHgw9qObsvZM0Xx1YeDzKYVB62\n" +
                                        "ypGPcPfxnvD0+EfpdhbsMQYeO495BPPzFk+TsFJl4aR47k9sstxrIu7AFeFbdvGg\n" +
                                        "ubcEu3y/cAk7CcFE7aqKaW7+WFJzLaPVTj6tn0IUe7lFpHXnBFkpzZMVxwIDAQAB\n" +
                                        "MA0GCSqGSIb3DQEBBQUAA4GBAICkoEOZ9OtLeZDSQpTqzq8GfU19C/aJCD6Ex7sl\n" +
                                        "YqqXVn/p6AozxihEyvIilM56hyaKlLzNJdxPVRYUim6nv6r+kOwE8i7yDRAfcaZD\n" +
                                        "nbBeTATPI7E3iKXLF64gjm3Syq8Pw30Yi2azEdB9U+57GBRa0cxAU6wfhn5GSXM6\n" +
                                        "W+j0\n" +
                                        "-----END CERTIFICATE-----\n";
    /**
     * Fixed for the life of the instance and used for both directions.
     */
    private final SecretKey secretKey;
    /**
     * Computed once, so every payload from this instance carries the same value.
     */
    private final String encryptedSecretKey;

    public CryptoHelper() throws CryptoException{
        secretKey = generateSecretKey();
        //客户端随机密钥
        String secretKeyStr = Base64.encodeToString(secretKey.getEncoded(),Base64.URL_SAFE | Base64.NO_WRAP);

        //通过证书使用RSA非对称加密方式将客户端生成的密钥加密
        PublicKey publicKey = loadPublicKey();
        encryptedSecretKey = rsaEncrypt(secretKeyStr,publicKey);
    }

    /**
     * Parses the certificate lazily on first use and returns the cached key afterwards.
     */
    private static PublicKey loadPublicKey() throws CryptoException{
        if(publicKey != null){
            return publicKey;
        }

        //证书中的 公钥
        try{
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509 = (X509Certificate) certificatefactory.generateCertificate
                    (new ByteArrayInputStream(certificate.getBytes("UTF-8")));
            publicKey = x509.getPublicKey();
            return publicKey;
        }catch(CertificateException e){
            throw new CryptoException(e);
        }catch(UnsupportedEncodingException e){
            throw new CryptoException(e);
        }
    }

    /**
     * 生成AES密钥
     *
     * @return 客户端密钥
     *
     * @throws CryptoException 异常
     */
    private static SecretKey generateSecretKey() throws CryptoException{
        try{
            // A 128-bit AES key has 16 bytes.
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            new SecureRandom();
            keygen.init(128);
            return keygen.generateKey();
        }catch(NoSuchAlgorithmException e){
            throw new CryptoException(e);
        }
    }

    /**
     * AES对称加密
     *
     * @param content   明文
     * @param secretKey 密钥
     *
     * @return 密文
     *
     * @throws CryptoException 异常
     */
    private static String aesEncrypt(String content,SecretKey secretKey) throws CryptoException{
        // A new AesHelper is built from the raw key bytes on each call, and its AesException is
        // rewrapped.
        AesHelper aesHelper = new AesHelper(secretKey.getEncoded());
        try{
            return aesHelper.encrypt(content);
        }catch(AesHelper.AesException e){
            throw new CryptoException(e);
        }
    }

    private static String aesDecrypt(String encryptedContent,SecretKey secretKey) throws CryptoException{
        AesHelper aesHelper = new AesHelper(secretKey.getEncoded());
        try{
            return aesHelper.decrypt(encryptedContent);
        }catch(AesHelper.AesException e){
            throw new CryptoException(e);
        }
    }

    private static String rsaEncrypt(String content,PublicKey publicKey) throws CryptoException{
        // PKCS1 padding adds random bytes, so the same key text encrypts differently each time.
        return encryptBase64(content,publicKey,"RSA/ECB/PKCS1Padding");
    }

    private static String encryptBase64(String content,Key key,String algorithm) throws CryptoException{
        // Null or empty content returns "" without touching the cipher.
        if(TextUtils.isEmpty(content)){
            return "";
        }

        try{
            byte[] bytes = content.getBytes("UTF-8");
            byte[] encrypted = encryptBytes(bytes,key,algorithm);
            // URL-safe Base64 without line breaks is plain ASCII, so decoding it as UTF-8 is
            // lossless.
            return new String(Base64.encode(encrypted,Base64.URL_SAFE | Base64.NO_WRAP),"UTF-8");
        }catch(UnsupportedEncodingException e){
            throw new CryptoException(e);
        }
    }

    /**
     * 按指定算法加密
     */
    private static byte[] encryptBytes(byte[] bytes,Key key,String algorithm) throws CryptoException{
        try{
            // A fresh Cipher per call, so nothing is shared between threads here.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE,key);
            return cipher.doFinal(bytes);
        }catch(IllegalBlockSizeException e){
            throw new CryptoException(e);
        }catch(BadPaddingException e){
            throw new CryptoException(e);
        }catch(NoSuchAlgorithmException e){
            throw new CryptoException(e);
        }catch(NoSuchPaddingException e){
            throw new CryptoException(e);
        }catch(InvalidKeyException e){
            throw new CryptoException(e);
        }
    }

    public EncryptedPayload encrypt(String content) throws CryptoException{
        EncryptedPayload payload = new EncryptedPayload();
        payload.encryptedContent = aesEncrypt(content,secretKey);
        payload.encryptedKey = encryptedSecretKey;
        return payload;
    }

    /**
     * Only content encrypted under this instance's key can be decrypted.
     */
    public String decrypt(String encryptedContent) throws CryptoException{
        return aesDecrypt(encryptedContent,secretKey);
    }

    public static class EncryptedPayload{
        public String encryptedContent;
        public String encryptedKey;
    }

    public static class CryptoException extends Exception{

        public CryptoException(Throwable throwable){
            super(throwable);
        }
    }
}
