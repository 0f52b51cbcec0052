/*
 * Checks that AddressValidator.validate accepts IPv4 and IPv6 literals, single host names and
 * dotted names, and refuses malformed ones.
 */
package net.dravevan.unsorted;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

public class AddressValidatorTest {

    private final AddressValidator validator = new AddressValidator();

    @Test
    public void ipAddressesHostNamesAndFqdnsAreDeviceAddresses() {
        for (String address : new String[]{"10.0.0.1", "2001:db8::1", "core-sw1", "core-sw1.example.com"}) {
            // The address is the failure message, so a failing case names its input.
            assertTrue(address, validator.validate(address));
        }
    }

    @Test
    public void malformedAddressesAreRefused() {
        // Builds a 256-character name from "h." and 254 letters.
        String tooLong = "h." + StringUtils.repeat("a", 254);
        // Covers an octet above 255, five octets, a leading hyphen, a space with '!', and the
        // overlong name.
        for (String address : new String[]{"10.0.0.256", "1.2.3.4.5", "-core-sw1", "bad host!", tooLong}) {
            assertFalse(address, validator.validate(address));
        }
    }
}
