package net.dravevan.service.priv.impl.core.connector.shared.dto.update;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Update of an existing connector group, identified by id. Only the connectors listed are updated.
 */
@Builder
@Getter
@ToString
public class ConnectorGroupUpdateDto {

  private Long id;
  private String name;
  private String description;
  private Collection<ConnectorUpdateDto> connectorUpdateDtoCollection;

}
