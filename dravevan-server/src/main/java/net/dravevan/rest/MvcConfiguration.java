/*
 * Registers two interceptors, both built on the shared PublicRestService, for every path under
 * /api/v2/. It also exposes them and an ExceptionResolver as beans. The restService field is
 * filled through the constructor Lombok generates for final fields.
 */
package net.dravevan.rest;

import lombok.RequiredArgsConstructor;

import net.dravevan.rest.intercept.AuthInterceptor;
import net.dravevan.rest.intercept.StateInterceptor;
import net.dravevan.service.pub.PublicRestService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@RequiredArgsConstructor
public class MvcConfiguration extends WebMvcConfigurerAdapter {

    private final PublicRestService restService;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        super.addInterceptors(registry);
        // Interceptors run preHandle in registration order, so the state interceptor sees each
        // request before the authentication one. Calling the @Bean methods here returns the
        // container's instances because the class is a @Configuration.
        registry.addInterceptor(stateInterceptor()).addPathPatterns("/api/v2/**");
        registry.addInterceptor(authenticationInterceptor()).addPathPatterns("/api/v2/**");
    }

    @Bean
    HandlerInterceptor authenticationInterceptor() {
        return new AuthInterceptor(restService);
    }

    @Bean
    HandlerInterceptor stateInterceptor() {
        return new StateInterceptor(restService);
    }

    @Bean
    ExceptionResolver restExceptionTranslator() {
        return new ExceptionResolver();
    }
}
