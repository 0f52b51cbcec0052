/*
 * Registers the VAT validation beans: the vatlayer properties bound from configuration, and one
 * VatValidator chosen by the active profile. The OkHttpClient and ObjectMapper come in through the
 * constructor, and HttpClientConfiguration is imported alongside. Each bean backs off when the
 * context already defines one of its type.
 */
package net.dravevan.common.service.vat;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.dravevan.common.network.HttpClientConfiguration;

import okhttp3.OkHttpClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableConfigurationProperties
@Import(HttpClientConfiguration.class)
public class VatValidatorConfiguration {

    private final ObjectMapper objectMapper;
    private final OkHttpClient httpClient;

    /**
     * With ignoreUnknownFields off, an unrecognised key under this prefix makes binding fail at
     * startup.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(value = "net.dravevan.vat.vatlayer", ignoreUnknownFields = false)
    public VatlayercomProperties vatlayercomProperties() {
        return new VatlayercomProperties();
    }

    /**
     * A profile set without prod gets the development validator; the prod bean below applies only
     * under prod.
     */
    @Bean
    @Profile("!prod")
    @ConditionalOnMissingBean
    public VatValidator defaultVatValidator() {
        return new DevVatValidator();
    }

    @Bean
    @Profile("prod")
    @ConditionalOnMissingBean
    public VatValidator prodVatValidator() {
        // The call goes through the configuration proxy, so it returns the container's bound
        // properties bean rather than a new, unbound one.
        return new VatlayercomVatValidator(httpClient, objectMapper, vatlayercomProperties());
    }

    public VatValidatorConfiguration(ObjectMapper objectMapper, OkHttpClient httpClient) {
        this.objectMapper = objectMapper;
        this.httpClient = httpClient;
    }
}
