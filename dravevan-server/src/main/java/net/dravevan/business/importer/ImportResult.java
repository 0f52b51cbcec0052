/*
 * Immutable outcome of one device import, made a value type by Lombok @Value; toString reports the
 * importer's error message when one is set and otherwise the four outcome counts, leaving out the
 * stored devices.
 */
package net.dravevan.business.importer;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Value;
import net.dravevan.schema.Device;

@Value
@EqualsAndHashCode
public class ImportResult {

    String importerErrorMessage;

    int succeed;
    int failed;
    int duplicated;
    int invalid;

    Set<Device> storedDevices;

    @Override
    public String toString() {
        if (importerErrorMessage != null) {
            return "import failed because: " + importerErrorMessage;
        }
        return String.format("import conclusion, succeed: %d, failed: %d, duplicated: %d, invalid: %d",
                succeed, failed, duplicated, invalid);
    }
}
