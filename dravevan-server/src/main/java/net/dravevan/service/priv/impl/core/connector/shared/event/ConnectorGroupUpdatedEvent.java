package net.dravevan.service.priv.impl.core.connector.shared.event;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.unsorted.event.DravevanEvent;

@Builder
@Getter
@ToString
public class ConnectorGroupUpdatedEvent extends DravevanEvent {

  private final ConnectorConfigGroup ccg;

}
