/*
 * Decodes byte arrays into strings with AES/CBC/PKCS5Padding, using a key built from the data
 * table. Any exception is printed and null is returned, so callers receive null rather than an
 * exception.
 */
package com.garvalix.enigma;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnigmaUtils {

    private static final int[] data = {};

    public static String enigmatization(byte[] image) {
        try {
            byte[] key = keyToBytes(data);
            byte[] urlBytes = decrypt(key, image);
            return new String(urlBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        @SuppressLint("GetInstance")
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is one cipher block of zero bytes, which is 16 bytes for AES.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] keyToBytes(int[] array) {
        // Only whole 16-entry blocks are used; for example, 40 entries give 32 characters. Each
        // int is narrowed to a char, and the result is encoded with the platform default charset.
        int size = ((array.length / 16) * 16);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            char c = (char) array[i];
            builder.append(c);
        }
        return builder.toString().getBytes();
    }
}
