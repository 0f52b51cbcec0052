/*
 * Turns one string of addresses into the device map that importers return: doImport splits the
 * configured text on commas or semicolons, trims each piece, drops blanks and returns the
 * addresses with no descriptions.
 */
package net.dravevan.business.importer.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.business.importer.config.AddressImporterConfig;
import net.dravevan.schema.ImporterType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AddressImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(AddressImporter.class);
    private static final String SEPARATOR_REGEX = "[,;]";

    private final AddressImporterConfig config;

    public AddressImporter(AddressImporterConfig config) {
        Assert.notNull(config, "Config must not be null");

        this.config = config;
    }

    public AddressImporterConfig getConfig() {
        return config;
    }

    @Override
    public ImporterType getType() {
        return ImporterType.ADDRESS_LIST;
    }

    @Override
    public ImporterResult doImport() {
        log.debug("Started import from a provided address list.");

        // Trimming before the split keeps surrounding whitespace from forming an extra piece; for
        // example "a, b;;a " yields "a", " b", "" and "a", which become the keys a and b.
        String[] addresses = config.getAddressString().trim().split(SEPARATOR_REGEX);
        // Insertion order keeps addresses in the order given, and a repeated address stays at its
        // first position; null values mean no description.
        Map<String, String> addressMap = new LinkedHashMap<>(addresses.length, 1.0f);

        for (String address : addresses) {
            if (!address.trim().isEmpty()) {
                addressMap.put(address.trim(), null);
            }
        }

        log.debug("Importer returning {} addresses.", addressMap.size());
        return ImporterResult.builder().deviceMap(addressMap).build();
    }

}
