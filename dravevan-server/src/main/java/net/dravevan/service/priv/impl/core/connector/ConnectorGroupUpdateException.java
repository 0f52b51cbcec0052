/*
 * Unchecked exception for connector group update failures, built with a message through its
 * builder.
 */
package net.dravevan.service.priv.impl.core.connector;

import lombok.Builder;

public class ConnectorGroupUpdateException extends RuntimeException {

  @Builder
  public ConnectorGroupUpdateException(String message) {
    super(message);
  }
}
