/*
 * OkHttp application interceptor that logs the request line first. It then logs either the failure
 * message or the status code and the elapsed milliseconds.
 */
package net.dravevan.business.licensing.adapter.okHttp.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug-logs each call as the application sees it: one request and its final response, after
 * redirects and retries.
 */
public final class HttpLoggingApplicationInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingApplicationInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        log.debug("--> {} {}", request.method(), request.url());

        // The timer starts just before proceed, so the time covers the whole rest of the chain,
        // redirects included.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log.debug("<-- HTTP FAILED {} {}: {}", request.method(), request.url(), e.getMessage());
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        }

        // The URL comes from response.request(), which may differ from the original request after
        // a redirect.
        log.debug("<-- {} {} {} ({}ms)", response.code(), request.method(), response.request().url(),
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
        return response;
    }
}
