package net.dravevan.rest.data.api;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Body of a successful call that returns no entity. The annotation lets Jackson write this property-less bean as an
 * empty object instead of failing on it.
 */
@JsonSerialize
public class SuccessResponse {
}
