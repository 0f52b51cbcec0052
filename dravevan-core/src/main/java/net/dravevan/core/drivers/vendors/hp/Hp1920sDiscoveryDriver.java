/*
 * Recognises an HP 1920S switch. Phase 1 checks only the prompt. Phase 2 enters enable mode and
 * matches one model pattern against the output of two show commands. resultBuilder tags a positive
 * result as HP vendor and 1920S type. Prompts and enable handling come from the
 * Hp1920sSpecification singleton shared with Hp1920sBackupDriver.
 */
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

public final class Hp1920sDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(Hp1920sDiscoveryDriver.class);

    /**
     * Group 1 lazily captures from "1920S" to the first " J" after it, and the line must also
     * contain a comma later. For example, "HPE 1920S 24G Switch JL1, x" yields "1920S 24G Switch".
     */
    private static final Pattern PHASE2_MATCHER = Pattern.compile("HPE?.+(1920S.+?) J.+,.+");


    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return Hp1920sSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Enable mode is required first. Both checks use PHASE2_MATCHER, one against show sysinfo
        // output and one against show hardware output.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match("show sysinfo", Matchers.regexp(PHASE2_MATCHER), 30))
                .p2check(Phase2Configuration.P2Check.match("show hardware", Matchers.regexp(PHASE2_MATCHER), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_1920S);
    }
}
