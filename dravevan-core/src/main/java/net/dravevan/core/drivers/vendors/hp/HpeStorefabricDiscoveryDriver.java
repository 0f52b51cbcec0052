/*
 * Identifies HPE Storefabric switches in two phases. Phase 1 scores the prompt and requires a
 * Storefabric banner match. Phase 2 enters enable mode, runs "show lldp local" and reads the model
 * from the system description line. The driver shares HpeStorefabricSpecification with the backup
 * driver and reports vendor HP with type HPE_STOREFABRIC.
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

/*
 * The driver handles Mellanox based switch models.
 * Dravevan labels the devices from HP Storefabric family as HPE Storefabric instead.
 */
final public class HpeStorefabricDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpeStorefabricDiscoveryDriver.class);

    /**
     * At least one character must sit between "HP"/"HPE" and "Store", so "HPE StoreFabric Switch"
     * matches but "HPStoreFabric" does not.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("HPE?.{1,16}Store ?[Ff]abric(?: ?[Ss]witch)?");
    /**
     * The capture is lazy and ends at the first of ; . , - _ or space, or at end of line. For
     * example, "System Description: MSN2100-CB2F rev" yields group "MSN2100", since the hyphen
     * ends it.
     */
    private static final Pattern PHASE2_MATCHER = Pattern.compile("(?m)System ?[Dd]escription:? ?(.+?)(?:[;.,\\-_ ]|$)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpeStorefabricSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check is worth 10 and the banner regex 30. The regex is registered as
        // required rather than optional, unlike the Virtual Connect driver.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .requiredRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The LLDP command is run only after the enable step, matching the enable support declared
        // in the specification.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match("show lldp local", Matchers.regexp(PHASE2_MATCHER), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HPE_STOREFABRIC);
    }

}
