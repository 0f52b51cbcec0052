/*
 * Boots the Spring context with one-thread pools and checks how the core is wired. By reflection
 * it checks that Core's private discoveryServices and backupServices maps hold exactly the SSH and
 * Telnet keys. It also checks that the discovery driver list runs base-mode drivers before
 * enable-mode ones, enable before configure, and ends with AudiocodesMpDiscoveryDriver.
 */
package net.dravevan.core;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dravevan.core.configuration.cli.CliDiscoveryConfiguration;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMpDiscoveryDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.shared.ConnectorType;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DravevanCoreApplication.class, properties = {
        "dravevan.core.discovery-pool-max-size=1", "dravevan.core.discovery-pool-keep-alive-seconds=1",
        "dravevan.core.backup-pool-max-size=1", "dravevan.core.backup-pool-keep-alive-seconds=1",
        "dravevan.core.scan-pool-core-size=1", "dravevan.core.scan-pool-max-size=1", "dravevan.core.scan-pool-keep-alive-seconds=1",
        "dravevan.core.interact-pool-max-size=1", "dravevan.core.interact-pool-keep-alive-seconds=1"})
public class DravevanCoreApplicationTest {

    @Autowired
    private Core core;

    @Autowired
    private CliDiscoveryConfiguration discoveryConfiguration;

    @Test
    @SuppressWarnings("unchecked")
    public void coreIsWiredWithDiscoveryAndBackupServicesForSshAndTelnet() {
        // The field names must match Core's private fields, and a rename breaks this only at run
        // time, not at compile time.
        assertThat((Map<ConnectorType, ?>) ReflectionTestUtils.getField(core, "discoveryServices"))
                .containsOnlyKeys(ConnectorType.SSH, ConnectorType.TELNET);
        assertThat((Map<ConnectorType, ?>) ReflectionTestUtils.getField(core, "backupServices"))
                .containsOnlyKeys(ConnectorType.SSH, ConnectorType.TELNET);
    }

    @Test
    public void discoveryDriversRunBaseModeFirstThenEnableThenConfigureWithAudiocodesMpLast() {
        // Copied into a list so drivers can be read by position in the configured order.
        List<CliDiscoveryDriver> drivers = new ArrayList<>(discoveryConfiguration.getCliDiscoveryDrivers());

        // The starting values let an empty group pass: with no enable drivers, firstEnable stays
        // at size, which is above any base index.
        int lastBase = -1;
        int firstEnable = drivers.size();
        int lastEnable = -1;
        int firstConfigure = drivers.size();
        // The loop stops before the last index, so the final driver, checked on its own below, is
        // not sorted into a group. A driver that needs configure mode counts as configure even if
        // it also needs enable mode.
        for (int i = 0; i < drivers.size() - 1; i++) {
            CliDiscoveryDriver driver = drivers.get(i);
            if (driver.requiresConfigureMode()) {
                firstConfigure = Math.min(firstConfigure, i);
            } else if (driver.requiresEnableMode()) {
                firstEnable = Math.min(firstEnable, i);
                lastEnable = i;
            } else {
                lastBase = i;
            }
        }

        assertThat(lastBase).isLessThan(firstEnable);
        assertThat(lastEnable).isLessThan(firstConfigure);
        // The last position is checked on its own, since the loop above skips it.
        assertThat(drivers.get(drivers.size() - 1)).isInstanceOf(AudiocodesMpDiscoveryDriver.class);
    }
}
