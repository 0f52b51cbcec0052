/*
 * Static helpers for connector configs, used by the connector widgets and the group window. They
 * build default configs and groups, sort configs into the fixed UI order SSH, Telnet, HTTP, HTTPS,
 * and map types to display names. They can also merge an updated set of configs into an existing
 * collection, and turn configs or group info into create, update and delete DTOs for the service
 * layer. Position and display name both come from two static maps filled once in the static
 * initializer.
 */
package net.dravevan.ui.widget.connector;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Port;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorUtils {

    /**
     * Default ports are stored as strings and parsed with Integer.parseInt each time a default
     * config is built.
     */
    private final static String SSH_DEFAULT_PORT = "22";
    private final static String TELNET_DEFAULT_PORT = "23";
    private final static String HTTP_DEFAULT_PORT = "80";
    private final static String HTTPS_DEFAULT_PORT = "443";

    /**
     * Read by sort. Any type missing from this map sorts after all mapped types.
     */
    private final static HashMap<ConnectorType, Integer> CONNECTOR_UI_POSITION_MAP;
    /**
     * Read by getConnectorName, which returns null for a type missing here.
     */
    private final static HashMap<ConnectorType, String> CONNECTOR_UI_NAME_MAP;

    static {
        CONNECTOR_UI_POSITION_MAP = new HashMap<>();
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.SSH, 0);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.TELNET, 1);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.HTTP, 2);
        CONNECTOR_UI_POSITION_MAP.put(ConnectorType.HTTPS, 3);

        CONNECTOR_UI_NAME_MAP = new HashMap<>();
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.SSH, "SSH connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.TELNET, "Telnet connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.HTTP, "HTTP connector");
        CONNECTOR_UI_NAME_MAP.put(ConnectorType.HTTPS, "HTTPS connector");
    }

    private ConnectorUtils() {
    }

    /**
     * Get a default connector config of a given type
     *
     * @param type - connector type
     *
     * @return new connector
     */
    public static ConnectorConfig getDefaultConfig(@NonNull ConnectorType type) {
        // Throws NullPointerException with the parameter name when the type is null.
        if (type == null) {
            throw new NullPointerException("type");
        } else if (type == ConnectorType.SSH) {
            final ConnectorConfig sshConfig = new ConnectorConfig();

            sshConfig.setType(ConnectorType.SSH);
            sshConfig.setEnabled(Boolean.TRUE);
            sshConfig.setPorts(Sets.newHashSet(
                    new Port(Integer.parseInt(SSH_DEFAULT_PORT))));

            return sshConfig;
        } else if (type == ConnectorType.TELNET) {
            final ConnectorConfig telnetConfig = new ConnectorConfig();

            telnetConfig.setType(ConnectorType.TELNET);
            telnetConfig.setEnabled(Boolean.FALSE);
            telnetConfig.setPorts(Sets.newHashSet(
                    new Port(Integer.parseInt(TELNET_DEFAULT_PORT))));

            return telnetConfig;
        } else if (type == ConnectorType.HTTP) {
            final ConnectorConfig httpConfig = new ConnectorConfig();

            httpConfig.setType(ConnectorType.HTTP);
            httpConfig.setEnabled(Boolean.FALSE);
            httpConfig.setPorts(Sets.newHashSet(
                    new Port(Integer.parseInt(HTTP_DEFAULT_PORT))));

            return httpConfig;
        } else if (type == ConnectorType.HTTPS) {
            final ConnectorConfig httpsConfig = new ConnectorConfig();

            httpsConfig.setType(ConnectorType.HTTPS);
            httpsConfig.setEnabled(Boolean.FALSE);
            httpsConfig.setPorts(Sets.newHashSet(
                    new Port(Integer.parseInt(HTTPS_DEFAULT_PORT))));

            return httpsConfig;
        } else {
            throw new IllegalArgumentException("Only HTTP and HTTPs connectors can can be build here");
        }
    }

    /**
     * Get a default connector config group (SSH and telnet)
     *
     * @return a connector config group
     */
    public static ConnectorConfigGroup getDefaultConnectorConfigGroup() {
        final ConnectorConfigGroup group = new ConnectorConfigGroup();
        group.setConnectorConfigs(Sets.newHashSet(
                ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
                ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)
        ));

        return group;
    }

    /**
     * Sort the collection by connector position. Order is SSH, TELNET, HTTP, HTTPS
     *
     * @param configs the collection to sort
     */
    public static void sort(List<ConnectorConfig> configs) {
        // Sorts in place using List.sort, which is stable, so configs with the same position keep
        // their relative order. For example, [HTTPS, SSH, unknown, TELNET] becomes [SSH, TELNET,
        // HTTPS, unknown], because unknown types are mapped to Integer.MAX_VALUE.
        configs.sort(Comparator.comparingInt(config -> CONNECTOR_UI_POSITION_MAP.getOrDefault(config.getType(),
                Integer.MAX_VALUE)));
    }

    /**
     * @param type connector type
     *
     * @return string representation of connector type
     */
    public static String getConnectorName(ConnectorType type) {
        return CONNECTOR_UI_NAME_MAP.get(type);
    }

    /**
     * Replace the connectors located in the original collection by given updated connector collection
     *
     * @param original - the collection to be updated by the updated items
     * @param updated  - the updated items to put to the original collection
     */
    public static void replaceConnectors(Collection<ConnectorConfig> original,
                                         Collection<ConnectorConfig> updated) {

        final Iterator<ConnectorConfig> iterator = original.iterator();

        while (iterator.hasNext()) {
            final ConnectorConfig config = iterator.next();

            for (ConnectorConfig updateCandidate : updated) {
                if (config.getType().equals(updateCandidate.getType())) {
                    iterator.remove();
                    break;
                }
            }
        }

        original.addAll(updated);
    }

    /**
     * Translate collection of {@link ConnectorConfig} to update DTO.
     *
     * @param configs collection of configs to translate
     *
     * @return collection of update DTOs
     */
    public static Collection<ConnectorUpdateDto> translateToUpdateDto(Collection<ConnectorConfig> configs) {
        final Collection<ConnectorUpdateDto> result = Lists.newArrayList();

        for (ConnectorConfig config : configs) {
            result.add(ConnectorUpdateDto.builder()
                    .type(config.getType())
                    .enabled(config.getEnabled())
                    .portCollection(config.getPorts()
                            .stream()
                            .map(Port::getPort)
                            .collect(Collectors.toList()))
                    .build());
        }

        return result;
    }

    /**
     * Builds one delete DTO per info entry, carrying only the id of its connector config group.
     */
    public static Collection<ConnectorGroupDeleteDto> translateToDeleteDto(
            Collection<ConnectorGroupInfoDto> dtoCollection) {
        final Collection<ConnectorGroupDeleteDto> result = Lists.newArrayList();

        for (ConnectorGroupInfoDto dto : dtoCollection) {
            final ConnectorGroupDeleteDto deleteDto = ConnectorGroupDeleteDto.builder()
                    .id(dto.getConnectorconfigGroup()
                            .getId())
                    .build();
            result.add(deleteDto);
        }

        return result;
    }

    /**
     * Builds one DTO per config. Port numbers are collected into a set, so a repeated number
     * appears once.
     */
    static Collection<ConnectorCreateDto> translateToCreateDto(Collection<ConnectorConfig> connectors) {
        final Collection<ConnectorCreateDto> result = Lists.newArrayList();

        for (ConnectorConfig connector : connectors) {
            result.add(ConnectorCreateDto.builder()
                    .enabled(connector.getEnabled())
                    .type(connector.getType())
                    .portCollection(connector.getPorts()
                            .stream()
                            .map(Port::getPort)
                            .collect(Collectors.toSet()))
                    .build());
        }

        return result;
    }
}
