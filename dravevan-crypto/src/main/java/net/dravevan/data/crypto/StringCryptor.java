/*
 * JPA attribute converter that encrypts string entity fields with AES in CBC mode on the way to
 * the database and decrypts them on the way back. Both directions derive the same 128-bit key from
 * a static password, which must be set through setEncryptionPassword before any conversion, or an
 * IllegalStateException is thrown. Each encryption draws a fresh random 16-byte IV and stores it
 * beside the ciphertext as Base64 text joined by '!', so decryption recovers the IV from the
 * column value itself. Null passes through unchanged in both directions.
 */
package net.dravevan.data.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Converter
public class StringCryptor implements AttributeConverter<String, String> {

    private static final Logger log = LoggerFactory.getLogger(StringCryptor.class);

    private static final String CRYPT_ALGO = "AES";
    private static final String CRYPT_MODE = CRYPT_ALGO + "/CBC/PKCS5Padding";

    /**
     * Splits the stored value into the IV part and the ciphertext part.
     */
    private static final char IV_SEPARATOR = '!';

    private static final Charset CODING_CHARSET = StandardCharsets.UTF_8;

    /**
     * Static, so one password serves every instance; while it is null, both conversion methods
     * refuse to run.
     */
    private static String encryptionPassword = null;


    @Override
    public String convertToDatabaseColumn(String clearTextString) {
        if (encryptionPassword == null) {
            throw new IllegalStateException("The encryption password for the 'StringCryptor' class has not been set!");
        }
        if (clearTextString == null) {
            log.trace("Request to encrypt null string, returning null.");
            return null;
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(getCryptoKey(), CRYPT_ALGO);
        log.debug("Encrypting a sensitive database field of {} characters.", clearTextString.length());
        // A new IV per call means encrypting the same text twice yields different column values.
        byte[] iv = generateIvSeed();

        byte[] encryptedBytes;
        try {
            final Cipher cipher = Cipher.getInstance(CRYPT_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, getIvSpec(iv));
            byte[] cleartextBytes = clearTextString.getBytes(CODING_CHARSET);
            encryptedBytes = cipher.doFinal(cleartextBytes);
        } catch (GeneralSecurityException e) {
            log.error("Encrypting a sensitive database field failed - internal error!");
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }

        // Example: the 16 IV bytes become 24 Base64 characters, and a 5-byte UTF-8 string pads to
        // one 16-byte block, also 24 characters, so the column holds 49 characters with the
        // separator.
        return Base64.encodeBase64String(iv) + IV_SEPARATOR + Base64.encodeBase64String(encryptedBytes);
    }

    @Override
    public String convertToEntityAttribute(String encryptedString) {
        if (encryptionPassword == null) {
            throw new IllegalStateException("The encryption password for the 'StringCryptor' class has not been set!");
        }
        if (encryptedString == null) {
            log.trace("Request to decrypt null string, returning null.");
            return null;
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(getCryptoKey(), CRYPT_ALGO);
        log.debug("Decrypting a sensitive field from database.");

        // Index 0 holds the IV and index 1 the ciphertext, matching the order written by
        // convertToDatabaseColumn.
        String[] encryptedStringComponents = encryptedString.split(Character.toString(IV_SEPARATOR));
        final byte[] ivBytes = Base64.decodeBase64(encryptedStringComponents[0].getBytes());
        final byte[] encryptedBytes = Base64.decodeBase64(encryptedStringComponents[1]);

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CRYPT_MODE);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, getIvSpec(ivBytes));
        } catch (GeneralSecurityException e) {
            log.error("Decrypting a sensitive database field failed - internal error!");
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }

        final byte[] cleartextBytes;
        try {
            // A key derived from a different password usually fails here, during padding removal,
            // which is why this failure is logged as a password error.
            cleartextBytes = cipher.doFinal(encryptedBytes);
        } catch (GeneralSecurityException e) {
            log.error("Decrypting a sensitive database field failed - encryption password error!");
            throw new RuntimeException(e);
        }
        return new String(cleartextBytes, CODING_CHARSET);
    }

    private byte[] getCryptoKey() {
        // The key is derived again on every call. SHA-1 gives 20 bytes, of which the truncation
        // below keeps 16. The same password always yields the same key, so earlier values stay
        // readable only while the password is unchanged.
        byte[] key = getHash(encryptionPassword);
        // NOTE: Only the first 16 bytes of the hash are used (128-bit key)
        key = Arrays.copyOf(key, 16);

        log.trace("Returning an encryption key, length: {} bit(s).", key.length * 8);
        return key;
    }

    private byte[] generateIvSeed() {
        final Random random = new SecureRandom();
        // 16 bytes matches the AES block size that CBC needs for its IV.
        byte[] ivSeed = new byte[16];

        log.trace("Generating a new {} bit IV seed.", ivSeed.length * 8);
        random.nextBytes(ivSeed);
        return ivSeed;
    }

    private IvParameterSpec getIvSpec(final byte[] ivSeed) {
        log.trace("Returning a new IV seed, length: {} bit(s).", ivSeed.length * 8);
        return new IvParameterSpec(ivSeed);
    }

    private byte[] getHash(final String stringToHash) {
        final String HASH_ALGO = "SHA-1";
        final byte[] bytesToHash = stringToHash.getBytes(CODING_CHARSET);

        log.trace("Hashing {} character string using '{}'.", stringToHash.length(), HASH_ALGO);

        try {
            return MessageDigest.getInstance(HASH_ALGO).digest(bytesToHash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies to all instances at once; values stored under a previous password no longer decrypt
     * after a change.
     */
    public static void setEncryptionPassword(String encryptionPassword) {
        StringCryptor.encryptionPassword = encryptionPassword;
    }

}
