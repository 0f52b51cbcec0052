/*
 * Holds the raw address list text for the address importer; the constructor rejects null, empty or
 * whitespace-only text, so getAddressString never returns blank text.
 */
package net.dravevan.business.importer.config;

import lombok.Getter;

import org.springframework.util.Assert;

@Getter
public class AddressImporterConfig {

    /**
     * String with addresses separated by either commas or semicolons
     */
    private final String addressString;

    @SuppressWarnings("WeakerAccess")
    public AddressImporterConfig(String addressString) {
        Assert.hasText(addressString, "Address string must not be null and must contain at least one non-whitespace " +
                "character.");

        this.addressString = addressString;
    }

}
