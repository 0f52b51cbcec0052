/*
 * Holds one connector's request data: its type, its enabled flag and its port numbers, all of
 * which must be non-null.
 */
package net.dravevan.service.priv.impl.core.connector.shared.dto.create;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

@Builder
@Getter
@ToString
public class ConnectorCreateDto {

  @NonNull
  private ConnectorType type;
  @NonNull
  private Boolean enabled;
  /**
   * The builder adds one port number per ports(...) call.
   */
  @NonNull
  @Singular("ports")
  private Collection<Integer> portCollection;

}
