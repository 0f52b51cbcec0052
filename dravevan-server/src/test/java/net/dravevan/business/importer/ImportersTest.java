/*
 * Exercises the importers that turn user input into device addresses, and the handler that filters
 * those addresses before asking licensing to accept them. The CSV tests call doImport directly. In
 * the cases shown the result holds either a device map and no message, or a message and no map.
 * The last test feeds an address list through ImportHandlerImpl with mocked collaborators and
 * captures the set the licensing client receives.
 */
package net.dravevan.business.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Matchers.anySetOf;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.importer.config.AddressImporterConfig;
import net.dravevan.business.importer.config.CsvImporterConfig;
import net.dravevan.business.importer.impl.AddressImporter;
import net.dravevan.business.importer.impl.CsvImporter;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.AddressValidator;
import net.dravevan.unsorted.ErrorCode;

import org.junit.Test;
import org.springframework.context.ApplicationEventPublisher;

public class ImportersTest {

    @Test
    public void csvLinesGiveAddressesWithTheirDescriptions() {
        // The first line is a header. Spaces around a description are trimmed, the blank line is
        // skipped, and a missing description maps to null.
        ImporterResult result = new CsvImporter(new CsvImporterConfig(
                "Address,Description\n10.0.0.1, core router \n\nsw1.example.com,\n", true)).doImport();

        // Map equality ignores order, so the LinkedHashMap only keeps the expected entries
        // readable in input order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("10.0.0.1", "core router");
        expected.put("sw1.example.com", null);
        assertNull(result.getErrorMessage());
        assertEquals(expected, result.getDeviceMap());
    }

    @Test
    public void csvLineInAnotherFormatStopsTheImportNamingItsLine() {
        ImporterResult result = new CsvImporter(new CsvImporterConfig(
                "Address,Description\n10.0.0.1,core router\n10.0.0.2;edge router\n", true)).doImport();

        assertEquals("Provided .csv file has an error on line 3", result.getErrorMessage());
        assertNull(result.getDeviceMap());
    }

    /**
     * The handler as ImporterConfiguration wires it; the licensing server refuses, as the stand-in does, so
     * the test sees which addresses would have been sent for approval.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void invalidListedAddressIsDroppedBeforeLicensing() throws Exception {
        Group group = new Group();
        group.setLicenseKey("key");
        LicensingClient licensingClient = mock(LicensingClient.class);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // record the set. The set is copied so later changes by the caller do not alter what was
        // recorded.
        Set<String>[] asked = new Set[1];
        when(licensingClient.deviceAddition(eq("key"), anySetOf(String.class))).thenAnswer(invocation -> {
            asked[0] = new HashSet<>((Set<String>) invocation.getArguments()[1]);
            // The failure thrown here is what the result reports as its importer error message.
            throw new LicensingException("Invalid license key", ErrorCode.INVALID_LICENSE_KEY);
        });
        ImportHandler handler = new ImportHandlerImpl(mock(ApplicationEventPublisher.class), licensingClient,
                mock(ImportHistoryJobRepository.class), mock(SystemSettingsRepository.class), mock(DevicesSyncer.class),
                new AddressValidator());

        // The input mixes commas, semicolons, surrounding spaces, an empty entry, a repeated
        // address and a host name with a space and '!'. Splitting, trimming, dropping empties,
        // removing duplicates and validating must leave exactly two addresses.
        ImportResult result = handler.importDevices(
                new AddressImporter(new AddressImporterConfig(" 10.0.0.1, sw1.example.com;bad host!;;10.0.0.1 ")), group, null);

        assertEquals(new HashSet<>(Arrays.asList("10.0.0.1", "sw1.example.com")), asked[0]);
        assertEquals("Invalid license key", result.getImporterErrorMessage());
        // The failure count equals the two addresses sent for licensing, so the entry dropped by
        // validation is not counted as failed.
        assertEquals(2, result.getFailed());
    }
}
