/*
 * Unchecked exception for connector group deletion failures, built with a message through its
 * builder.
 */
package net.dravevan.service.priv.impl.core.connector;

import lombok.Builder;

public class ConnectorGroupDeleteException extends RuntimeException {

  @Builder
  public ConnectorGroupDeleteException(String message) {
    super(message);
  }
}
