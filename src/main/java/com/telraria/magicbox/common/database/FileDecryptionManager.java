package com.telraria.magicbox.common.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a product's encrypted media file. The file holds a 16-byte IV followed by the content
 * in AES-256 CBC mode with PKCS#5 padding; the AES key is the SHA-256 of the plain content key.
 */
public class FileDecryptionManager {

    /**
     * Writes the decrypted content of in to out.
     *
     * @throws GeneralSecurityException when the content does not decrypt with this key.
     * @throws IOException when a file cannot be read or written, or in is shorter than an IV.
     */
    public void decrypt(File in, File out, String key) throws GeneralSecurityException, IOException {
        InputStream input = new FileInputStream(in);
        OutputStream output = new FileOutputStream(out);
        try {
            byte[] iv = new byte[16];
            int read = 0;
            while (read < iv.length) {
                int count = input.read(iv, read, iv.length - read);
                if (count < 0)
                    throw new IOException("Encrypted content too short: " + in);
                read += count;
            }
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                byte[] plain = cipher.update(buffer, 0, count);
                if (plain != null)
                    output.write(plain);
            }
            output.write(cipher.doFinal());
        } finally {
            input.close();
            output.close();
        }
    }
}
