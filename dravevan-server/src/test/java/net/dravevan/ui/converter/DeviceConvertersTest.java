/*
 * Checks that the vendor and type converters map a missing value to blank in both directions: a
 * null model shows as an empty string, and empty text converts back to null.
 */
package net.dravevan.ui.converter;

import java.util.Locale;

import org.junit.Test;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DeviceConvertersTest {

    @Test
    public void undiscoveredDeviceShowsEmptyVendorAndType() {
        DeviceVendorConverter vendor = new DeviceVendorConverter();
        DeviceTypeConverter type = new DeviceTypeConverter();

        assertEquals("", vendor.convertToPresentation(null, String.class, Locale.ENGLISH));
        assertEquals("", type.convertToPresentation(null, String.class, Locale.ENGLISH));
        assertNull(vendor.convertToModel("", DeviceVendor.class, Locale.ENGLISH));
        assertNull(type.convertToModel("", DeviceType.class, Locale.ENGLISH));
    }
}
