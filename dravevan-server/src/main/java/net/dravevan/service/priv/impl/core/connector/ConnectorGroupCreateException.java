/*
 * Unchecked exception thrown when a connector group request fails validation, built with a
 * message.
 */
package net.dravevan.service.priv.impl.core.connector;

import lombok.Builder;

public class ConnectorGroupCreateException extends RuntimeException {

  @Builder
  public ConnectorGroupCreateException(String message) {
    super(message);
  }
}
