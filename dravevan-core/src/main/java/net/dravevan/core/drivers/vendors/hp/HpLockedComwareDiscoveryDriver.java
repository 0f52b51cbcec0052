package net.dravevan.core.drivers.vendors.hp;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Identifies the locked HP Comware switches with "summary", one of the few commands their limited
 * CLI offers.
 */
public class HpLockedComwareDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpLockedComwareDiscoveryDriver.class);
    /**
     * Anchored to the start of the model.
     */
    private static final Pattern V1910_REGEX = Pattern.compile("^V1910");
    private static final Pattern HP_1920_REGEX = Pattern.compile("^1920");
    private static final Pattern HP_1950_REGEX = Pattern.compile("^1950");

    @Override
    protected Pattern phase1Regex() {
        return HpComwareDiscoveryDriver.PHASE1_REGEX;
    }

    @Override
    protected String phase2Command() {
        return "summary";
    }

    @Override
    protected Matcher phase2Matcher() {
        // The captured model always begins with V1910, 1920 or 1950; "1920S" is a different
        // family and is excluded. "HP V1910-24G Switch" gives "V1910-24G".
        return Matchers.regexp("HPE? (?:OfficeConnect )?(?:[Ss]witch )?((?:V1910|19[25]0)(?!S)[\\w+-]*)");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpLockedComwareSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, null) {
            @Override
            public DeviceType discoveredType(String model) {
                if (V1910_REGEX.matcher(model).find()) {
                    return DeviceType.HP_V1910;
                }

                if (HP_1920_REGEX.matcher(model).find()) {
                    return DeviceType.HP_1920;
                }

                if (HP_1950_REGEX.matcher(model).find()) {
                    return DeviceType.HP_1950;
                }

                // Any other model ends discovery with this exception rather than falling back to a
                // generic type.
                throw new IllegalStateException("Unsupported HP device");
            }
        };
    }
}
