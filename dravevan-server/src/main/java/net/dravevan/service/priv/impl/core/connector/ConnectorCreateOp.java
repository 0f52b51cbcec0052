/*
 * Declares the creation operation as a function that turns a group-creation DTO into a connector
 * config group.
 */
package net.dravevan.service.priv.impl.core.connector;

import java.util.function.Function;

import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;

public interface ConnectorCreateOp extends Function<ConnectorGroupCreateDto, ConnectorConfigGroup> {
}
