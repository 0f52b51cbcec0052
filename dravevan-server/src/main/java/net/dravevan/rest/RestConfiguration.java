/*
 * Builds the full Spring MVC setup through DelegatingWebMvcConfiguration, which applies the
 * WebMvcConfigurer beans such as the imported MvcConfiguration. It also declares the /error
 * controller and RestControllerV2 as beans, and passes the constructor-injected PublicRestService
 * to RestControllerV2.
 */
package net.dravevan.rest;

import net.dravevan.service.pub.PublicRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

@Configuration
@Import(MvcConfiguration.class)
public class RestConfiguration extends DelegatingWebMvcConfiguration {

    private static final Logger log = LoggerFactory.getLogger(RestConfiguration.class);

    private final PublicRestService restService;

    @Bean
    GlobalErrorController errorEndpoint() {
        return new GlobalErrorController();
    }

    @Bean
    RestControllerV2 restControllerV2() {
        return new RestControllerV2(restService);
    }

    public RestConfiguration(PublicRestService restService) {
        this.restService = restService;
    }
}
