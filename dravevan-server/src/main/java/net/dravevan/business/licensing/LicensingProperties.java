/*
 * Mutable holder, with generated accessors, for two REST timeout settings.
 */
package net.dravevan.business.licensing;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LicensingProperties {
  private int restTimeoutConnection;
  private int restTimeoutSocket;
}
