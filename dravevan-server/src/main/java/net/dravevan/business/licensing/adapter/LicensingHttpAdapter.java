package net.dravevan.business.licensing.adapter;

import lombok.NonNull;

import net.dravevan.business.licensing.LicensingException;

/**
 * Transport behind the licensing client. I/O failures surface as LicensingException, so callers
 * never see raw IOExceptions.
 */
public interface LicensingHttpAdapter {
  /**
   * Sends the GET request to the Licensing server. The result is mapped to the T generic and
   * returned.
   *
   * @param getMetadata metadata for the GET request
   * @return The response cast to T generic
   * @throws LicensingException when there is an issue with the REST communication
   */
  <T> T sendGet(@NonNull GetMetadata<T> getMetadata) throws LicensingException;

  /**
   * Sends the POST request to the Licensing server. The result is mapped to the T generic and
   * returned.
   *
   * @param postMetadata metadata for the POST request
   * @return The response cast to T generic
   * @throws LicensingException when there is an issue with the REST communication
   */
  <T> T sendPost(@NonNull PostMetadata<T> postMetadata) throws LicensingException;

  /**
   * Simple REST endpoint health check.
   *
   * @return true if the server is up, false if the server is down.
   */
  boolean healthCheck() throws LicensingException;
}
