/*
 * Reports fixed discovery results: the vendor and type given to the constructor, whatever model
 * string is passed in, and a model taken from a regex match.
 */
package net.dravevan.core.drivers.cli.result;

import java.util.regex.MatchResult;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Skeleton implementation of the result builder for vendors that have
 * a single device type related to them.
 */
public class SimpleResultBuilder implements ResultBuilder {

    private final DeviceVendor deviceVendor;
    private final DeviceType deviceType;

    @Override
    public DeviceVendor discoveredVendor() {
        return deviceVendor;
    }

    @Override
    public DeviceType discoveredType(String model) {
        return deviceType;
    }

    @Override
    public String discoveredModel(MatchResult result) {
        // Group 0, the whole match, is skipped. For (A)|(B) matching B, group 1 is null, so group
        // 2 is trimmed and returned. If no group took part, the method throws.
        for (int i = 1; i <= result.groupCount(); i++) {
            String model = result.group(i);
            if (model != null) {
                return model.trim();
            }
        }

        throw new IllegalStateException("No model capture group matched");
    }

    public SimpleResultBuilder(DeviceVendor deviceVendor, DeviceType deviceType) {
        this.deviceVendor = deviceVendor;
        this.deviceType = deviceType;
    }
}
