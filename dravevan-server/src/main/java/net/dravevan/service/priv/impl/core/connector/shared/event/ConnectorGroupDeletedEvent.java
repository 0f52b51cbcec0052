package net.dravevan.service.priv.impl.core.connector.shared.event;

import lombok.Builder;
import lombok.ToString;

import net.dravevan.unsorted.event.DravevanEvent;

@Builder
@ToString
public class ConnectorGroupDeletedEvent extends DravevanEvent {
}
