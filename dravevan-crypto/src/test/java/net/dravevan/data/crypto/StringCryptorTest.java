/*
 * Checks StringCryptor, which converts a string attribute to an encrypted database column and
 * back, under a password set statically for all instances. The tests cover a round trip and two
 * encryptions of one value that differ. They also check that a different password does not give
 * the plain text back, and that conversion is refused when no password is set.
 */
package net.dravevan.data.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;

public class StringCryptorTest {

    private final StringCryptor cryptor = new StringCryptor();

    /**
     * The password is static, so it is cleared after each test; otherwise refusesToWorkWithoutKey
     * would run with a key left behind by an earlier test.
     */
    @After
    public void tearDown() {
        StringCryptor.setEncryptionPassword(null);
    }

    @Test
    public void encryptsAndDecryptsBack() {
        StringCryptor.setEncryptionPassword("secret key");
        String encrypted = cryptor.convertToDatabaseColumn("licence-key-1");

        assertNotEquals("licence-key-1", encrypted);
        // Two encryptions of the same text give different results, so equality of ciphertexts
        // cannot be used to compare stored values.
        assertNotEquals(encrypted, cryptor.convertToDatabaseColumn("licence-key-1"));
        assertEquals("licence-key-1", cryptor.convertToEntityAttribute(encrypted));
    }

    @Test
    public void doesNotDecryptUnderAnotherKey() {
        StringCryptor.setEncryptionPassword("secret key");
        String encrypted = cryptor.convertToDatabaseColumn("licence-key-1");

        StringCryptor.setEncryptionPassword("other key");
        try {
            // mostly refused for its padding; now and then the padding happens to fit and gives garbage
            assertNotEquals("licence-key-1", cryptor.convertToEntityAttribute(encrypted));
        } catch (RuntimeException refused) {
            // refused
        }
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToWorkWithoutKey() {
        cryptor.convertToDatabaseColumn("licence-key-1");
    }
}
