/*
 * Supplies AddressScanner instances to AddressScanRequestHandler, which calls get() once per scan.
 * Each call builds a new scanner around the same SshConnector, TelnetConnector and
 * DravevanCoreProperties held here, while the DNS objects stay shared in AddressScanner's static
 * fields.
 */
package net.dravevan.core.api.handler.scan;

import java.util.function.Supplier;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;

@Builder
public final class AddressScannerFactory implements Supplier<AddressScanner> {

    @NonNull
    private final SshConnector sshConnector;
    @NonNull
    private final TelnetConnector telnetConnector;
    @NonNull
    private final DravevanCoreProperties coreProperties;

    @Override
    public AddressScanner get() {
        return AddressScanner.builder()
                .sshConnector(sshConnector)
                .telnetConnector(telnetConnector)
                .coreProperties(coreProperties)
                .build();
    }

    @SuppressWarnings("unused")
    AddressScannerFactory(@NonNull SshConnector sshConnector, @NonNull TelnetConnector telnetConnector, @NonNull DravevanCoreProperties coreProperties) {
        this.sshConnector = sshConnector;
        this.telnetConnector = telnetConnector;
        this.coreProperties = coreProperties;
    }
}
