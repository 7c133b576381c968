/*
 * Round-trip tests for three decryption paths: AESCrypt for the per-book key stored in the
 * database, SqliteEncryDecryHandler for a hex string, and FileDecryptionManager for media files.
 * The helper encrypts with the JDK Cipher, so the expected formats are fixed independently of the
 * code under test. The first test chains them: the key decrypted from the database then decrypts
 * the file. The second expects each path to throw on a wrong key, a wrong encoding or a file too
 * short to hold its header.
 */
package com.telraria.magicbox.common.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ContentDecryptionTest {

    @After
    public void reset() {
        // The key is a static shared with other tests, so it is cleared after each one.
        AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = null;
    }

    /**
     * Key bytes are the digest of the UTF-8 password: SHA-256 gives 32 bytes (AES-256), MD5 gives
     * 16 (AES-128); a null iv is for ECB, which takes none.
     */
    static byte[] encrypt(String mode, String digest, String password, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(mode);
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digest).digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
        if (iv == null) cipher.init(Cipher.ENCRYPT_MODE, key);
        else cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    @Test
    public void storedKeyAndContentDecryptBack() throws Exception {
        AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = "appSecret";
        byte[] plainKey = "content-key-42".getBytes(StandardCharsets.UTF_8);
        BookData bd = new BookData();
        bd.setBookID("42");
        // Stored form the database path expects: CBC with a 16-byte all-zero IV and a SHA-256 key
        // from the app secret, Base64 without line breaks.
        bd.setContentAESKey(Base64.encodeToString(encrypt("AES/CBC/PKCS5Padding", "SHA-256", "appSecret", new byte[16], plainKey), Base64.NO_WRAP));
        SqliteHandler db = SqliteHandler.getInstance(MagicBoxApp.appContext);
        db.insertProduct(bd);
        String key = AESCrypt.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, db.getAESKey("42"));
        assertEquals("content-key-42", key);

        StringBuilder hex = new StringBuilder();
        // Lowercase hex, two digits per byte; the 14-byte key pads to one 16-byte block, giving 32
        // hex characters.
        for (byte b : encrypt("AES/ECB/PKCS5Padding", "MD5", "appSecret", null, plainKey)) hex.append(String.format("%02x", b));
        assertEquals("content-key-42", SqliteEncryDecryHandler.decrypt("appSecret", hex.toString()));

        // Seeded Random makes the media and IV repeatable; 150000 bytes is exactly 9375 blocks, so
        // PKCS5 adds a full 16-byte block and the file holds 16 + 150016 bytes.
        byte[] media = new byte[150_000];
        new Random(1).nextBytes(media);
        byte[] iv = new byte[16];
        new Random(2).nextBytes(iv);
        File in = new File(MagicBoxApp.appContext.getCacheDir(), "42.mp3");
        try (FileOutputStream out = new FileOutputStream(in)) {
            out.write(iv);
            // The file key is the string decrypted from the database, hashed with SHA-256 like any
            // password here.
            out.write(encrypt("AES/CBC/PKCS5Padding", "SHA-256", key, iv, media));
        }
        File out = new File(MagicBoxApp.appContext.getCacheDir(), "42.plain.mp3");
        new FileDecryptionManager().decrypt(in, out, key);
        assertArrayEquals(media, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void wrongKeysAndSchemesFail() throws Exception {
        // Encrypted under appSecret, so decrypting with otherSecret derives a different key and
        // must raise a GeneralSecurityException.
        String stored = Base64.encodeToString(encrypt("AES/CBC/PKCS5Padding", "SHA-256", "appSecret", new byte[16], "k".getBytes()), Base64.NO_WRAP);
        try {
            AESCrypt.decrypt("otherSecret", stored);
            fail();
        } catch (GeneralSecurityException expected) {
        }
        try {
            // A Base64 CBC value handed to the hex decoder must fail with some exception.
            SqliteEncryDecryHandler.decrypt("appSecret", stored);
            fail();
        } catch (Exception expected) {
        }
        File in = new File(MagicBoxApp.appContext.getCacheDir(), "c.bin");
        File out = new File(MagicBoxApp.appContext.getCacheDir(), "c.out");
        try (FileOutputStream o = new FileOutputStream(in)) {
            // File layout is a 16-byte IV followed by ciphertext; 40 plaintext bytes pad to 48.
            o.write(new byte[16]);
            o.write(encrypt("AES/CBC/PKCS5Padding", "SHA-256", "right", new byte[16], new byte[40]));
        }
        try {
            new FileDecryptionManager().decrypt(in, out, "wrong");
            fail();
        } catch (GeneralSecurityException expected) {
        }
        // Five bytes cannot even hold the 16-byte IV, so an IOException is expected rather than a
        // crypto error.
        Files.write(in.toPath(), new byte[5]);
        try {
            new FileDecryptionManager().decrypt(in, out, "right");
            fail();
        } catch (IOException expected) {
        }
    }
}
