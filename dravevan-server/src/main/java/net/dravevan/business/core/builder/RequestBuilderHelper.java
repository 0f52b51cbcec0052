/*
 * Converts persisted schema entities (devices, connections, connector configs, credentials, enable
 * passwords) into the core API transfer objects used in batch requests. Each static method copies
 * fields one by one into builders. build returns an unfinished UndiscoveredDevice builder for the
 * caller to complete, while addConnection changes a DiscoveredDevice builder passed in. The
 * methods hold no state and can be called in any order.
 */
package net.dravevan.business.core.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.DeviceCredential;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DiscoveredDevice;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.data.UndiscoveredDevice;

class RequestBuilderHelper {

    /**
     * Returns the builder, not a built object, so the caller finishes it. The id and address are
     * always set; the bound credential and enable password are added only when the device has
     * them.
     */
    static UndiscoveredDevice.UndiscoveredDeviceBuilder build(Device device) {
        UndiscoveredDevice.UndiscoveredDeviceBuilder builder = UndiscoveredDevice.builder()
                .id(device.getId())
                .address(device.getAddress());

        // Without a bound credential the builder field is left unset rather than given an empty
        // credential.
        if (Objects.nonNull(device.getBoundDeviceCredential())) {
            builder.boundCredential(Credential.builder()
                    .id(device.getBoundDeviceCredential().getId())
                    .username(device.getBoundDeviceCredential().getUsername())
                    .password(device.getBoundDeviceCredential().getPassword())
                    .sshKey(device.getBoundDeviceCredential().getSshKey())
                    .build());
        }
        if (Objects.nonNull(device.getBoundEnablePassword())) {
            builder.boundEnablePassword(EnablePassword.builder()
                    .id(device.getBoundEnablePassword().getId())
                    .enablePassword(device.getBoundEnablePassword().getPassword())
                    .build());
        }

        return builder;
    }

    /**
     * The connector config, port and device credential of the connection must be non-null, since
     * their getters are called without checks; only the enable password is optional.
     */
    static void addConnection(DiscoveredDevice.DiscoveredDeviceBuilder builder, DeviceConnection deviceConnection) {
        EnablePassword enablePassword = null;

        // A missing enable password is passed to the connection builder as null.
        if(Objects.nonNull(deviceConnection.getEnablePassword())) {
            enablePassword = EnablePassword.builder()
                    .id(deviceConnection.getEnablePassword().getId())
                    .enablePassword(deviceConnection.getEnablePassword().getPassword())
                    .build();
        }

        builder.connection(Connection.builder()
                .connectorConfigId(deviceConnection.getConnectorConfig().getId())
                .connectorType(deviceConnection.getConnectorConfig().getType())
                .enablePassword(enablePassword)
                .port(PortDto.builder()
                        .id(deviceConnection.getPort().getId())
                        .portNumber(deviceConnection.getPort().getPort())
                        .build())
                .credential(Credential.builder()
                        .id(deviceConnection.getDeviceCredential().getId())
                        .username(deviceConnection.getDeviceCredential().getUsername())
                        .password(deviceConnection.getDeviceCredential().getPassword())
                        .sshKey(deviceConnection.getDeviceCredential().getSshKey())
                        .build())
                .build());
    }

    /**
     * A disabled config yields an empty Optional so callers can drop it. For example, an enabled
     * config with two ports gives a dto with two ports, in the iteration order of getPorts.
     */
    static Optional<ConnectorConfigDto> convert(ConnectorConfig connectorConfig) {
        if(connectorConfig.getEnabled()) {
            // Sized to the port count up front because exactly one dto is added per port.
            List<PortDto> ports = new ArrayList<>(connectorConfig.getPorts().size());

            connectorConfig.getPorts().forEach( port -> ports.add(PortDto.builder()
                    .id(port.getId())
                    .portNumber(port.getPort())
                    .build()));

            return Optional.of(ConnectorConfigDto.builder()
                    .connectorId(connectorConfig.getId())
                    .connectorType(connectorConfig.getType())
                    .ports(ports)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * The schema type is fully qualified because the API type has the same simple name; an empty
     * input gives an empty list.
     */
    static Collection<EnablePassword> buildEnablePasswords(Collection<net.dravevan.schema.EnablePassword> enablePasswords) {
        return enablePasswords.stream()
                .map(ep -> EnablePassword.builder()
                        .id(ep.getId())
                        .enablePassword(ep.getPassword())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Copies the id, username, password and SSH key of each credential.
     */
    static Collection<Credential> buildCredentials(Collection<DeviceCredential> deviceCredentials) {
        return deviceCredentials.stream()
                .map(dc -> Credential.builder()
                        .id(dc.getId())
                        .username(dc.getUsername())
                        .password(dc.getPassword())
                        .sshKey(dc.getSshKey())
                        .build())
                .collect(Collectors.toList());
    }
}
