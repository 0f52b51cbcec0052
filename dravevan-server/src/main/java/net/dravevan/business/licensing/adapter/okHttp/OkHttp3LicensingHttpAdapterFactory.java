/*
 * Assembles OkHttp3LicensingHttpAdapter instances. It pairs the server address from the resolver
 * and the shared ObjectMapper with a freshly configured OkHttpClient. That client uses the proxy
 * from NetworkProxy, takes its connect and read timeouts in seconds from LicensingProperties, and
 * gets logging interceptors only when debug logging is on.
 */
package net.dravevan.business.licensing.adapter.okHttp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.licensing.LicensingConfiguration;
import net.dravevan.business.licensing.LicensingProperties;
import net.dravevan.business.licensing.adapter.okHttp.interceptor.HttpLoggingApplicationInterceptor;
import net.dravevan.business.licensing.adapter.okHttp.interceptor.HttpLoggingNetworkInterceptor;
import net.dravevan.common.network.NetworkProxy;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class OkHttp3LicensingHttpAdapterFactory {

    private static final Logger log = LoggerFactory.getLogger(OkHttp3LicensingHttpAdapterFactory.class);

    @NonNull
    private final LicensingProperties properties;
    @NonNull
    private final LicensingConfiguration.ServerAddressResolver addressResolver;
    @NonNull
    private final ObjectMapper objectMapper;

    /**
     * Each call resolves the address again and builds a new OkHttpClient, so address or property
     * changes apply to adapters created afterwards.
     */
    public OkHttp3LicensingHttpAdapter get() {
        return OkHttp3LicensingHttpAdapter.builder()
                .licensingServerAddress(addressResolver.getAddress())
                .objectMapper(objectMapper)
                .okHttpClient(getOkHttpClient())
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(NetworkProxy.get())
                .connectTimeout(properties.getRestTimeoutConnection(), TimeUnit.SECONDS)
                .readTimeout(properties.getRestTimeoutSocket(), TimeUnit.SECONDS);

        // The log level is checked only when the client is built, so turning debug on later does
        // not add request logging to clients that already exist.
        if (log.isDebugEnabled()) {
            builder.addInterceptor(new HttpLoggingApplicationInterceptor())
                    .addNetworkInterceptor(new HttpLoggingNetworkInterceptor());
        }

        return builder.build();
    }

}
