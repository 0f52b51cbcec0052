package net.dravevan.service.priv.impl.core.connector.shared.dto.delete;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
public class ConnectorGroupDeleteDto {

  private Long id;

}
