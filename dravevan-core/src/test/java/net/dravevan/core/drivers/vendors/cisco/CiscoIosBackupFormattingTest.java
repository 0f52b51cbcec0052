/*
 * Checks how CLI output is cleaned up for backups. It covers the Cisco IOS pagination remover on
 * captured output with pager prompts, and the IOS driver's redaction of secrets in a
 * configuration. It also covers the Netonix driver's removal of a pager marker that ends a line.
 */
package net.dravevan.core.drivers.vendors.cisco;

import static org.assertj.core.api.Assertions.assertThat;

import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.drivers.vendors.netonix.NetonixSwitchBackupDriver;

import org.junit.Test;

public class CiscoIosBackupFormattingTest {

    /**
     * A pager prompt, followed by the backspaces, blanks and backspaces that erase it from the
     * line.
     */
    private static final String MORE = " --More-- \b\b\b\b\b\b\b\b\b        \b\b\b\b\b\b\b\b\b";
    private static final String VLAN_HEADER = "VLAN Name                             Status    Ports\r\n"
            + "---- -------------------------------- --------- -------------------------------\r\n";

    @Test
    public void pagerPromptsAndRepeatedVlanHeadersAreRemoved() {
        String raw = "!\r\nhostname R1\r\n" + MORE + "interface Vlan1\r\n!\r\n"
                + VLAN_HEADER + "1    default                          active    Gi0/1\r\n" + MORE + "\r\n"
                + VLAN_HEADER + "20   voice                            active    Gi0/2\r\n";

        // the cleanup the backup service applies before the driver's own formatting
        String cleaned = CliOutputFormatter.normalizeLineEndings(CliOutputFormatter.stripNonprintableCharacters(raw));
        // Works on text already stripped of nonprintable characters and with line endings
        // normalized, which is why the checks below look for plain \n line ends.
        String backup = CiscoIosSpecification.getInstance().getPaginationRemover().removePagination(cleaned);

        assertThat(backup).doesNotContain("--More--")
                .contains("hostname R1\ninterface Vlan1\n")
                .contains("Gi0/1\n20   voice");
        // Splitting on the header with limit -1 gives exactly two parts only if VLAN Name appears
        // once, so the header repeated after the pager prompt must be gone.
        assertThat(backup.split("VLAN Name", -1)).hasSize(2);
    }

    @Test
    public void secretsAreRedactedAndTheirKeywordsKept() throws Exception {
        String config = "hostname R1\n"
                + "enable secret 5 $1$mERr$hx2yDh5kIDgK5mjrDHX4s2\n"
                + "username admin privilege 15 secret 5 $1$abcd$efgh\n"
                + "snmp-server community public RO\n"
                + "interface GigabitEthernet0/1\n"
                + " description uplink\n"
                + "line vty 0 4\n"
                + " password 7 0822455D0A16\n";

        String stripped = new CiscoIosBackupDriver().stripSensitiveData(config);

        for (String secret : new String[]{"hx2yDh5kIDgK5mjrDHX4s2", "$1$abcd$efgh", "public RO", "0822455D0A16"}) {
            assertThat(stripped).doesNotContain(secret);
        }
        // The keyword and, where present, the type number stay while the value is replaced. On the
        // username line the secret keyword goes together with its value, and on the community line
        // the RO flag goes with the string.
        assertThat(stripped).contains("enable secret 5 -REDACTED-",
                        "username admin privilege 15 -REDACTED-",
                        "snmp-server community -REDACTED-",
                        " password 7 -REDACTED-",
                        "hostname R1\n",
                        " description uplink\n");
    }

    /**
     * The timeout makes a formatter that does not finish on this input fail the test instead of
     * hanging it.
     */
    @Test(timeout = 10000)
    public void netonixPagerMarkerAtTheEndOfALineIsReplaced() {
        String raw = "show config\n{\n   \"Config_Version\": 1, --More--\n   \"Hostname\": \"sw1\"\n}\n";

        // The result starts at the opening brace, so the echoed show config line is dropped.
        String backup = new NetonixSwitchBackupDriver().formatBackup(raw, null);

        assertThat(backup).doesNotContain("--More--").startsWith("{").contains("\"Hostname\": \"sw1\"");
    }
}
