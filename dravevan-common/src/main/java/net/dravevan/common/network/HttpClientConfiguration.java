/*
 * Spring configuration that binds HTTP client settings from net.dravevan.http-client and builds
 * one shared OkHttpClient. The client goes through the proxy chosen from JVM system properties,
 * and its connect and read timeouts come from those settings, counted in seconds.
 */
package net.dravevan.common.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties
public class HttpClientConfiguration {

    @Bean
    @ConfigurationProperties("net.dravevan.http-client")
    public HttpClientProperties properties() {
        return new HttpClientProperties();
    }

    @Bean
    public OkHttpClient httpClient() {
        // Because the class is a proxied @Configuration, each properties() call here returns the
        // bound bean, not a new unbound object.
        return new OkHttpClient.Builder()
                .proxy(NetworkProxy.get())
                .connectTimeout(properties().getConnectionTimeout(), TimeUnit.SECONDS) // connect timeout
                .readTimeout(properties().getReadTimeout(), TimeUnit.SECONDS)
                .build();
    }

}
