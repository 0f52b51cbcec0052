/*
 * Probes one address for reachability by ping, SSH and Telnet, and looks up its reverse DNS name
 * when any probe succeeds. Ping is tested on every call. Each CLI protocol is scanned only when
 * the request carries a config for it, using that config's ports and the connect timeout. The
 * reverse lookup goes through DNS client objects held in static fields, which are shared by every
 * AddressScanner instance and reconfigured on each qualifying call.
 */
package net.dravevan.core.api.handler.scan;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;
import net.dravevan.core.service.scanner.CliScanner;
import net.dravevan.core.service.scanner.PingTester;

import org.minidns.cache.LruCache;
import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.PTR;
import org.minidns.source.DnsDataSource;
import org.minidns.source.NetworkDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.api.scan.ScanResult;

@Builder
public final class AddressScanner {

    private static final Logger log = LoggerFactory.getLogger(AddressScanner.class);

    @NonNull
    private final SshConnector sshConnector;
    @NonNull
    private final TelnetConnector telnetConnector;
    @NonNull
    private final DravevanCoreProperties coreProperties;

    public ScanResult scan(final AddressScanRequest request) {
        final Boolean pingAvailable = PingTester.builder().build().test(request.getScanTarget(), request.getProperties().getPingTimeout());
        // A missing config leaves the value null, meaning not scanned; a present config yields the
        // CliScanner's result over its ports.
        final Boolean sshAvailable = Optional.ofNullable(request.getSshConnectorConfig()).map(config -> CliScanner.builder()
                .connector(sshConnector).build().scan(request.getScanTarget(), config.getPorts(), request.getProperties().getConnectTimeout())).orElse(null);
        final Boolean telnetAvailable = Optional.ofNullable(request.getTelnetConnectorConfig()).map(config -> CliScanner.builder()
                .connector(telnetConnector).build().scan(request.getScanTarget(), config.getPorts(), request.getProperties().getConnectTimeout())).orElse(null);

        // These primitives treat null as false only to decide whether to do the DNS lookup; the
        // nullable Booleans are what go into ScanResult. For example, with no SSH config and a
        // successful ping, sshAvailable stays null in the result, yet the lookup still runs.
        boolean isPingAvailable = pingAvailable != null && pingAvailable;
        boolean isSshAvailable = sshAvailable != null && sshAvailable;
        boolean isTelnetAvailable = telnetAvailable != null && telnetAvailable;
        String reverseDns = null;

        if(isPingAvailable || isSshAvailable || isTelnetAvailable) {
            // The shared source and client are set to the configured DNS timeout and to
            // recursive-only mode before each lookup.
            source.setTimeout(coreProperties.getDnsTimeout());
            client.setMode(ReliableDnsClient.Mode.recursiveOnly);
            client.setDataSource(source);

            // This is an exact string comparison, so only these two spellings of loopback skip the
            // lookup and are reported as localhost.
            if(!Objects.equals(request.getScanTarget(), "127.0.0.1") && !Objects.equals(request.getScanTarget(), "::1")) {
                try {
                    final ResolverResult<PTR> result = api.reverseLookup(request.getScanTarget());
                    final Set<PTR> ptrs = result.getAnswersOrEmptySet();

                    // No PTR answers leave reverseDns null, one answer gives its name, and several
                    // give a fixed message instead of choosing one.
                    if(!ptrs.isEmpty()) {
                        if(ptrs.size() == 1) {
                            String rDNS = ptrs.iterator().next().getTarget().getRawAce();
                            // Strips the trailing root dot of a fully qualified name, so
                            // 'host.example.net.' becomes 'host.example.net'.
                            if(rDNS.substring(rDNS.length() - 1).equals(".")) {
                                rDNS = rDNS.substring(0, rDNS.length() - 1);
                            }
                            reverseDns = rDNS;
                        } else {
                            reverseDns = "Multiple rDNS records found for this IP";
                        }

                    }
                } catch(IOException e) {
                    // A DNS I/O failure only leaves reverseDns null, and the probe outcomes are
                    // still returned; other exceptions propagate to the caller.
                    log.error("Failed to reverse lookup '{}'. Reason = '{}', '{}'", request.getScanTarget(), e.getClass().getSimpleName(), e.getMessage());
                }
            } else {
                reverseDns = "localhost";
            }
        }

        return ScanResult.builder()
                .correlationId(request.getCorrelationId())
                .address(request.getScanTarget())
                .configId(request.getConfigId())
                .pingAvailable(pingAvailable)
                .sshAvailable(sshAvailable)
                .telnetAvailable(telnetAvailable)
                .reverseDns(reverseDns)
                .build();
    }

    @SuppressWarnings("unused")
    AddressScanner(@NonNull SshConnector sshConnector, @NonNull TelnetConnector telnetConnector, @NonNull DravevanCoreProperties coreProperties) {
        this.sshConnector = sshConnector;
        this.telnetConnector = telnetConnector;
        this.coreProperties = coreProperties;
    }

    /**
     * These are created once when the class loads and are shared by all instances, which is why
     * scan reapplies their settings before each lookup.
     */
    private static DnsDataSource source = new NetworkDataSource();
    private static ReliableDnsClient client = new ReliableDnsClient(new LruCache());
    private static ResolverApi api = new ResolverApi(client);
}
