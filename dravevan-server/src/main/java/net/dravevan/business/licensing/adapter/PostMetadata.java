package net.dravevan.business.licensing.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Metadata for the POST method requests.
 *
 * @param <T> Type of the return class
 */
@Getter
@ToString
@Builder
public class PostMetadata<T> {
  /**
   * The builder rejects a null body, so a POST with no payload still needs an object.
   */
  @NonNull private final Object body;
  @NonNull private final String endpoint;
  @NonNull private final Class<T> returnType;
}
