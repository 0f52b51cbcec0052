/*
 * Holds a group-creation request: a name, an optional description, a tag name and the connectors
 * to create in the group.
 */
package net.dravevan.service.priv.impl.core.connector.shared.dto.create;

import java.util.Collection;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;

@Builder
@Getter
@ToString
public class ConnectorGroupCreateDto {

  @NonNull
  private String name;
  /**
   * The description is the only optional field; the group is saved with whatever value is given,
   * including null.
   */
  @Nullable
  private String description;
  @NonNull
  private String tagName;
  @NonNull
  @Singular("connectors")
  private Collection<ConnectorCreateDto> connectorCreateDtoCollection;

}
