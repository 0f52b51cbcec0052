package net.dravevan.data.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;

public class StringCryptorTest {

    private final StringCryptor cryptor = new StringCryptor();

    @After
    public void tearDown() {
        StringCryptor.setEncryptionPassword(null);
    }

    @Test
    public void encryptsAndDecryptsBack() {
        StringCryptor.setEncryptionPassword("secret key");
        String encrypted = cryptor.convertToDatabaseColumn("licence-key-1");

        assertNotEquals("licence-key-1", encrypted);
        assertNotEquals(encrypted, cryptor.convertToDatabaseColumn("licence-key-1"));
        assertEquals("licence-key-1", cryptor.convertToEntityAttribute(encrypted));
    }

    @Test(expected = RuntimeException.class)
    public void failsToDecryptUnderAnotherKey() {
        StringCryptor.setEncryptionPassword("secret key");
        String encrypted = cryptor.convertToDatabaseColumn("licence-key-1");

        StringCryptor.setEncryptionPassword("other key");
        cryptor.convertToEntityAttribute(encrypted);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToWorkWithoutKey() {
        cryptor.convertToDatabaseColumn("licence-key-1");
    }
}
