/*
 * Exercises the password rule through its system-account subclass and the optional-port
 * conversion, with one passing value and several failing ones for each.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.util.converter.Converter;

import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ValidatorsTest {

    @Test
    public void passwordNeedsLowerUpperDigitAndEightCharacters() {
        PasswordValidator validator = new SystemAccountPasswordValidator();

        // Secret12 has eight characters, a lower case letter, an upper case letter and a digit;
        // each failing case below drops one of these.
        assertTrue(validator.isValid("Secret12"));
        // Seven characters, one short of the minimum.
        assertFalse(validator.isValid("Secret1"));
        assertFalse(validator.isValid("secret12"));
        assertFalse(validator.isValid("SECRET12"));
        assertFalse(validator.isValid("Secretxx"));
    }

    @Test
    public void portIsOptionalAndWithinRange() {
        PortConverter converter = new PortConverter();

        // Empty text gives null because the port is optional.
        assertNull(converter.convertToModel("", Integer.class, Locale.US));
        assertEquals(Integer.valueOf(25), converter.convertToModel("25", Integer.class, Locale.US));
        // The upper bound 65535 is inclusive.
        assertEquals(Integer.valueOf(65535), converter.convertToModel("65535", Integer.class, Locale.US));
        assertEquals("", converter.convertToPresentation(null, String.class, Locale.US));

        // 0 and 65536 sit just outside the range, -1 parses but is negative, and smtp isn't a
        // number.
        for (String bad : new String[]{"0", "65536", "-1", "smtp"}) {
            try {
                converter.convertToModel(bad, Integer.class, Locale.US);
                // Reached only when the converter threw nothing.
                fail("accepted " + bad);
            } catch (Converter.ConversionException expected) {
                // rejected as it should be
            }
        }
    }
}
