/*
 * Checks a VAT ID against the vatlayer HTTP service and parses its JSON reply into a
 * VatValidationResponse. validate sends one GET request built from the configured URL pattern. If
 * the reply says invalid while the databases answered ok and the ID lacks the country prefix, it
 * sends a second request with the prefix added. HTTP errors, network failures and unparseable
 * bodies all end as VatValidatorException.
 */
package net.dravevan.common.service.vat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriUtils;

public class VatlayercomVatValidator implements VatValidator {

    private static final Logger log = LoggerFactory.getLogger(VatlayercomVatValidator.class);

    private final OkHttpClient okHttpClient;
    private final ObjectMapper objectMapper;
    private final VatlayercomProperties properties;

    @Override
    public VatValidationResponse validate(String countryIso, String vatId) throws VatValidatorException {
        try {
            // The pattern gets the API key as its first argument and the query-encoded VAT ID as
            // its second, so its placeholders must follow that order.
            Call call = okHttpClient.newCall(new Request.Builder()
                    .url(String.format(
                            properties.getValidationUrl(),
                            properties.getApiKey(),
                            UriUtils.encodeQueryParam(vatId, StandardCharsets.UTF_8.toString())
                    ))
                    .header("accept", "application/json")
                    .build());

            Response httpResponse = call.execute();

            // A non-2xx status closes the response and throws with its status message; the body is
            // not read.
            if (!httpResponse.isSuccessful()) {
                log.warn("Unexpected vatlayer.com response! Response message = {}", httpResponse.message());
                httpResponse.close();
                throw new VatValidatorException(httpResponse.message());
            }

            // Reading the body as a string consumes and closes it.
            var stringResponse = httpResponse.body().string();
            var response = objectMapper.readValue(stringResponse, VatValidationResponse.class);
            log.info("VAT ID = '{}' validation for country ISO = '{}'. Validation result = '{}'",
                    vatId,
                    countryIso,
                    response);

            // The request is retried only when an unprefixed ID is rejected while the databases
            // worked. For example, with country DE, ID 123456789 rejected with database ok is sent
            // again as DE123456789, while an ID already starting with DE is returned as it is. The
            // prefix check is case-sensitive.
            if (response.isValid() || 
                    !response.areDatabasesSourcesOk() || 
                    vatId.startsWith(countryIso)
            ) {
                return response;
            }

            // Retry with the country prefix prepended to the VAT ID
            vatId = countryIso + vatId;

            call = okHttpClient.newCall(new Request.Builder()
                    .url(String.format(
                            properties.getValidationUrl(),
                            properties.getApiKey(),
                            UriUtils.encodeQueryParam(vatId, StandardCharsets.UTF_8.toString())
                    ))
                    .header("accept", "application/json")
                    .build());

            httpResponse = call.execute();

            if (!httpResponse.isSuccessful()) {
                log.warn("Unexpected vatlayer.com response! Response message = {}", httpResponse.message());
                httpResponse.close();
                throw new VatValidatorException(httpResponse.message());
            }

            stringResponse = httpResponse.body().string();
            response = objectMapper.readValue(stringResponse, VatValidationResponse.class);
            log.info("VAT ID = '{}' validation for country ISO = '{}'. Validation result = '{}'",
                    vatId,
                    countryIso,
                    response);

            // The second result is returned whatever it says; there is no third attempt.
            return response;

        } catch (IOException e) {
            log.info("Failed to validate VAT ID = '{}' for country ISO = '{}'. Message = '{}'",
                    vatId,
                    countryIso,
                    e.getMessage());
            throw new VatValidatorException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "vatlayer.com VAT validator";
    }

    public VatlayercomVatValidator(OkHttpClient okHttpClient, ObjectMapper objectMapper, VatlayercomProperties properties) {
        this.okHttpClient = okHttpClient;
        this.objectMapper = objectMapper;
        this.properties = properties;
    }
}
