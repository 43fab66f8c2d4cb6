/*
 * Encrypts and decrypts strings with one shared AES cipher in ECB mode with PKCS7 padding,
 * exchanging ciphertext as Base64 without line breaks. The private constructor calls update with
 * the built-in default key, and update can later replace that key. encrypt and decrypt return null
 * until an update succeeds, and again after any update that fails or receives a null or empty key.
 * The same Cipher object is re-initialised in the needed mode on each call.
 */
package com.zennolor.avc.diga.techapp.st_g30.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for AES Crypt Operations
 */


public class AESCrypt {

    private static AESCrypt sInstance;
    private static final String ENCRYPT_PARAM = "AES/ECB/PKCS7Padding";
    private String mKey = "YOUR_AES_KEY_PLACEHOLDER";
    private SecretKeySpec skeySpec = null;
    private Cipher cipher = null;
    private boolean isInitialzed = false;
    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AESCrypt getInstance() {
        if (sInstance == null ) {
            sInstance = new AESCrypt();
        }

        return sInstance;
    }

    private AESCrypt() {
        // Default Key

        update(mKey);
    }

    /**
     * Readiness is cleared first, so a null or empty key disables encrypt and decrypt while mKey
     * keeps its previous value. The crypto exceptions are only printed and also leave the instance
     * unready.
     */
    public void update(String key) {
        isInitialzed = false;
        if (key == null || key.isEmpty()) {
            return;
        }
        mKey = key;
        try {
            byte[] hex = mKey.getBytes("UTF-8");
            // Key is zero-padded or truncated to 32 bytes (AES-256)
            byte[] key256 = new byte[32];
            // The length is counted in UTF-8 bytes: a 10-byte key fills bytes 0 to 9 and leaves 22
            // zero bytes, while a 40-byte key keeps only its first 32 bytes.
            System.arraycopy(hex, 0, key256, 0, Math.min(hex.length, 32));
            skeySpec = new SecretKeySpec(key256, "AES");
            cipher = Cipher.getInstance(ENCRYPT_PARAM);
            isInitialzed = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input, before a successful update, or when any caught exception
     * occurs. For example, 5 plaintext bytes pad to one 16-byte block, giving 24 Base64
     * characters; 16 bytes pad to 32, giving 44.
     */
    public String encrypt(String plainStr){
        byte[] encrypted;
        String encrypted64str = null;
        if (plainStr == null || !isInitialzed) {
            return null;
        }
        try {
            byte[] plainText = plainStr.getBytes("UTF-8");
            // init runs on every call because encrypt and decrypt share one Cipher and switch its
            // mode.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(plainText);

            encrypted64str = new String(Base64.encode(encrypted,Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return encrypted64str;
    }

    /**
     * Bad Base64, a wrong key or corrupt padding all fall into the catch-all and return null.
     * Successful output is decoded as UTF-8.
     */
    public String decrypt(String base64) {

        byte[] decrypted ;
        String decryptedStr;

        if (base64 == null || !isInitialzed) {
            return null;
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] equelsXX = Base64.decode(base64, Base64.NO_WRAP);
            decrypted = cipher.doFinal(equelsXX);
            decryptedStr = new String(decrypted,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return decryptedStr;
    }
}
