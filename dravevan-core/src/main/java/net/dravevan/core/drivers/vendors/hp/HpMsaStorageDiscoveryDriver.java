package net.dravevan.core.drivers.vendors.hp;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Discovery driver for HP MSA storage arrays, identified by banner and by "show system".
 */
public final class HpMsaStorageDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpMsaStorageDiscoveryDriver.class);

    /**
     * Case-insensitive. Used as the phase 1 banner hint and as the phase 2 find pattern, e.g. "HP
     * StorageWorks MSA Storage P2000 G3 FC" or "Product Brand: MSA Storage".
     */
    private static final Pattern MSA_REGEX = Pattern.compile("(?i)MSA Storage|StorageWorks");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpMsaStorageSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The banner regex is optional here, adding 30 on top of a prompt weight of 10.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(MSA_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 is the value of the "Product ID" line, e.g. "MSA 2040 SAN".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show system",
                        Matchers.regexp("Product ID\\h*:\\h*(.+)"),
                        30,
                        MSA_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_MSA_STORAGE);
    }
}
