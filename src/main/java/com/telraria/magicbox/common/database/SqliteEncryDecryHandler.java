package com.telraria.magicbox.common.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the products' stored content keys below Android 9: AES-128 in ECB mode with PKCS#5
 * padding, the key being the MD5 of the seed, the text in hexadecimal.
 */
public class SqliteEncryDecryHandler {

    /**
     * @throws Exception when the text is not hexadecimal or does not decrypt with this seed.
     */
    public static String decrypt(String seed, String encrypted) throws Exception {
        if (encrypted.length() % 2 != 0)
            throw new IllegalArgumentException("Odd length hexadecimal text");
        byte[] data = new byte[encrypted.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
