/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64. Both directions build a Cipher from a key string, which getRawKey turns into a DES key,
 * and from an IV taken from the vector string's bytes. Cipher failures come back as null rather
 * than as exceptions. Separately, generateKey produces random bytes rendered as uppercase hex by
 * toHex.
 */
package com.fendabex.nbalivestream.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 */
public class DesUtil {

    private final static String ALGORITHM = "DES";

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String SHA1PRNG = "SHA1PRNG";

    private static final String HEX = "0123456789ABCDEF";

    /**
     * 解密
     *
     * @param key     解密key
     * @param encoded base 64 encoded-string
     * @param vec     向量
     */
    public static String decode(String key, String encoded, String vec) {
        // Base64 decoding runs outside the try below, so malformed input throws
        // IllegalArgumentException instead of returning null.
        return decode(key, Base64.decode(encoded, Base64.DEFAULT), vec);
    }

    /**
     * des解密
     *
     * @param key  加密key
     * @param data 解密数据
     * @param vec  加密所用向量
     */
    public static String decode(String key, byte[] data, String vec) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // DES works on 8-byte blocks, so vec must encode to exactly 8 bytes in the default
            // charset; any other length fails init and yields null.
            IvParameterSpec iv = new IvParameterSpec(vec.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, getRawKey(key), iv);

            // A wrong key, wrong IV or corrupt padding all land in the catch, so callers must
            // check for null.
            byte[] decode = cipher.doFinal(data);

            return new String(decode);
        } catch (Exception e) {
            return null;
        }
    }

    public static void test() {
    }


    /**
     * 加密
     *
     * @param key  加密、解密key
     * @param data 加密数据
     * @param vec  加密所用向量
     */
    public static String encode(String key, String data, String vec) {
        // Uses the default charset; a null data string throws NullPointerException here, outside
        // the try.
        return encode(key, data.getBytes(), vec);
    }

    /**
     * des加密
     *
     * @param key  加密key
     * @param data 加密数据
     * @param vec  加密所用向量
     */
    public static String encode(String key, byte[] data, String vec) {

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(vec.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, getRawKey(key), iv);
            byte[] encodeArr = cipher.doFinal(data);
            // Base64.DEFAULT wraps lines and appends a newline, and the decode path accepts that
            // form.
            return Base64.encodeToString(encodeArr, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Two uppercase hex digits per byte: {0x1F, (byte) 0xA0} gives "1FA0".
     */
    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Shifting a negative byte sign-extends it; the 0x0f mask keeps one nibble, so (byte) 0xA0
        // (-96) >> 4 is -6, and masking gives 10, which is 'A'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append((HEX.charAt(b & 0x0f)));
    }

    private static Key getRawKey(String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // DESKeySpec takes the first 8 bytes of the key string and throws InvalidKeyException when
        // there are fewer.
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(dks);
        return secretKey;
    }

    /**
     * Yields 40 hex characters from 20 random bytes; used as a key, only the first 8 characters
     * count. If SHA1PRNG is unavailable it returns null.
     */
    public static String generateKey() {
        try {
            SecureRandom secrandom = SecureRandom.getInstance(SHA1PRNG);
            byte[] rawKey = new byte[20];
            secrandom.nextBytes(rawKey);
            return toHex(rawKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
