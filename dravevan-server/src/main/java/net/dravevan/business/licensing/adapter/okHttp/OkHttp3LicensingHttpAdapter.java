/*
 * Sends GET and POST calls to a licensing server over OkHttp and turns the JSON replies into typed
 * results with Jackson. sendGet and sendPost build a URL under the server's /api/v2/ path and pass
 * it to sendRequestAndBuildResponse. That method runs the call, lets validateResponse turn any
 * non-success status into a LicensingException, and then has buildResponse deserialize the body
 * into the caller's return type. healthCheck reads the separate /status path and skips
 * deserialization. I/O failures during a call go through ExceptionResolver.
 */
package net.dravevan.business.licensing.adapter.okHttp;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.licensing.LicensingException;
import net.dravevan.business.licensing.adapter.ExceptionResolver;
import net.dravevan.business.licensing.adapter.GetMetadata;
import net.dravevan.business.licensing.adapter.LicensingHttpAdapter;
import net.dravevan.business.licensing.adapter.PostMetadata;
import net.dravevan.unsorted.ErrorCode;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
final class OkHttp3LicensingHttpAdapter implements LicensingHttpAdapter {

    private static final Logger log = LoggerFactory.getLogger(OkHttp3LicensingHttpAdapter.class);
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    @NonNull
    private final OkHttpClient okHttpClient;
    @NonNull
    private final String licensingServerAddress;
    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public <T> T sendGet(final GetMetadata<T> metadata) throws LicensingException {
        log.debug("Sending GET request to endpoint '{}'", metadata.getEndpoint());

        final Request okRequest = new Request.Builder().url(String.format("%s/api/v2/%s", licensingServerAddress, metadata.getEndpoint())).build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public <T> T sendPost(final PostMetadata<T> metadata) throws LicensingException {
        log.debug("Sending POST request '{}' to endpoint '{}'", metadata.getBody(), metadata.getEndpoint());

        final String json;
        try {
            // Serialization happens before any network call, so a body Jackson cannot write fails
            // fast with REQUEST_DATA_MALFORMED.
            json = objectMapper.writeValueAsString(metadata.getBody());
        } catch (JsonProcessingException e) {
            throw new LicensingException("Failed to build request", ErrorCode.REQUEST_DATA_MALFORMED);
        }

        final Request okRequest = new Request.Builder().url(String.format("%s/api/v2/%s", licensingServerAddress, metadata.getEndpoint())).post(RequestBody.create(MEDIA_TYPE_JSON, json)).build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public boolean healthCheck() throws LicensingException {
        final Request request = new Request.Builder().url(String.format("%s/status", licensingServerAddress)).build();

        // try-with-resources closes the response and its body on every path, including when
        // validateResponse throws.
        try (final Response response = okHttpClient.newCall(request).execute()) {
            validateResponse(response);

            // validateResponse throws on every non-success status, so this line is only reached
            // for a successful call and always returns true.
            return response.isSuccessful();
        } catch (IOException e) {
            throw ExceptionResolver.resolve(e);
        }
    }

    private <T> T sendRequestAndBuildResponse(final Request request, final Class<T> returnType) throws LicensingException {
        try (final Response response = okHttpClient.newCall(request).execute()) {
            validateResponse(response);

            return buildResponse(response, returnType);
        } catch (IOException e) {
            throw ExceptionResolver.resolve(e);
        }
    }

    /**
     * The whole body is read into a string first. Any IOException here, whether from reading the
     * body or from parsing it, is reported as RESPONSE_DATA_MALFORMED rather than going through
     * ExceptionResolver.
     */
    private <T> T buildResponse(final Response response, final Class<T> returnType) throws LicensingException {
        try {
            return objectMapper.readValue(response.body().string(), returnType);
        } catch (IOException e) {
            throw new LicensingException("Failed to process response", ErrorCode.RESPONSE_DATA_MALFORMED);
        }
    }

    /**
     * Maps status codes: any success code returns normally, 409 means concurrent modification, and
     * 500 means a server error. Every other code, for example 404 or 503, is reported as
     * LICENSING_UNREACHABLE.
     */
    private void validateResponse(final Response response) throws LicensingException {
        if (response.isSuccessful()) {
            return;
        }

        if (response.code() == 409) {
            throw new LicensingException("License concurrently modified", ErrorCode.RESOURCE_CONCURRENT_MODIFICATION);
        }

        if (response.code() == 500) {
            throw new LicensingException("Licensing server internal error", ErrorCode.LICENSING_SERVER_ERROR);
        } else {
            throw new LicensingException("Licensing server is offline", ErrorCode.LICENSING_UNREACHABLE);
        }
    }
}
