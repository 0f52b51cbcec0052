package net.dravevan.core.drivers.cli.result;

import java.util.regex.MatchResult;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Resolves vendor, type and model of a device from a matched phase 2 output. Callers ask for the
 * model first, then the type of that model, then the vendor.
 */
public interface ResultBuilder {

    DeviceVendor discoveredVendor();

    DeviceType discoveredType(String model);

    String discoveredModel(MatchResult result);
}
