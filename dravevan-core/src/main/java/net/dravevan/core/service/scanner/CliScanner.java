package net.dravevan.core.service.scanner;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.service.Connector;

import software.pritanor.core_api.data.PortDto;

/**
 * Checks reachability by trying each port in order until one accepts a connection.
 */
@Builder
public final class CliScanner {

    @NonNull
    private final Connector connector;

    /**
     @param address target address
     @param ports ports to try
     @return true if any of connections were successful otherwise false*/
    public boolean scan(final String address, final List<PortDto> ports, final int connectTimeoutMillis) {

        // Stays false when the port list is empty.
        boolean available = false;

        for (PortDto port : ports) {

            available = connector.isServiceAvailable(address, port.getPortNumber(), connectTimeoutMillis);

            // Stop at the first port that answers; later ports are not tried.
            if (available) {
                break;
            }
        }

        return available;
    }
}
