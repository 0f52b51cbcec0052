package net.dravevan.service.priv.impl.core.connector.shared.dto.update;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * New state of the group's connector of the given type.
 */
@Builder
@Getter
@ToString
public class ConnectorUpdateDto {

  private ConnectorType type;
  private Boolean enabled;
  private Collection<Integer> portCollection;

}
