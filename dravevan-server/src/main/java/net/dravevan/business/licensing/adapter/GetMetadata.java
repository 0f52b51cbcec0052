package net.dravevan.business.licensing.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Metadata for the GET method requests.
 *
 * @param <T> Type of the return class
 */
@Getter
@ToString
@Builder
public class GetMetadata<T> {
  /**
   * Lombok's build() throws NullPointerException if endpoint or returnType is left unset.
   */
  @NonNull private final String endpoint;
  @NonNull private final Class<T> returnType;
}
