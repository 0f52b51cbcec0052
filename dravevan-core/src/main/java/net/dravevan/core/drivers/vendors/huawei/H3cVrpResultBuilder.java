package net.dravevan.core.drivers.vendors.huawei;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Result builder for the Huawei drivers. The operating system given at construction picks the VRP
 * or the Comware pair of types, and the "display version" line picks the switch or the other type
 * of that pair.
 */
class H3cVrpResultBuilder extends SimpleResultBuilder {

    enum OS {
        COMWARE,
        VRP
    }

    /**
     * Huawei switch families: S-series and CloudEngine, e.g. "S5720-28X-SI-AC" or "CE6851-48S6Q".
     */
    private static final Pattern SWITCH_MODEL_REGEX = Pattern.compile("^(?:S|CE)\\d{4}");

    private final OS os;

    /**
     * Set by discoveredModel, which runs before discoveredType.
     */
    private String p2String;

    H3cVrpResultBuilder(OS os) {
        super(DeviceVendor.HUAWEI, null);
        this.os = os;
    }

    @Override
    public String discoveredModel(MatchResult result) {
        // Keeps the whole match, because discoveredType also looks for "switch" anywhere in it.
        this.p2String = result.group();
        return super.discoveredModel(result);
    }

    @Override
    public DeviceType discoveredType(String model) {
        boolean isSwitch = p2String.toLowerCase().contains("switch") || SWITCH_MODEL_REGEX.matcher(model).find();

        if (os == OS.VRP) {
            return isSwitch ? DeviceType.HUAWEI_VRP_SWITCH : DeviceType.HUAWEI_VRP;
        }

        return isSwitch ? DeviceType.HUAWEI_COMWARE_SWITCH : DeviceType.HUAWEI_COMWARE_OTHER;
    }
}
