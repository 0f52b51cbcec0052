/*
 * Carries one connector config group and its display values to the grid, with the ports of each
 * connector type kept as a separate list.
 */
package net.dravevan.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.schema.ConnectorConfigGroup;

/**
 * Row of the connector groups grid.
 */
@Builder
@Getter
public class ConnectorGroupInfoDto {
    private ConnectorConfigGroup connectorconfigGroup;
    private String name;
    private String description;
    private String tagName;
    private List<Integer> sshPorts;
    private List<Integer> telnetPorts;
    private List<Integer> httpPorts;
    private List<Integer> httpsPorts;
}
