package com.telraria.magicbox.common.database;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the products' stored content keys on Android 9 and above: AES-256 in CBC mode with
 * PKCS#5 padding and a zero IV, the key being the SHA-256 of the password, the text Base64.
 */
public class AESCrypt {

    /**
     * @throws GeneralSecurityException when the text does not decrypt with this password.
     */
    public static String decrypt(String password, String base64EncodedCipherText) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = cipher.doFinal(Base64.decode(base64EncodedCipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
