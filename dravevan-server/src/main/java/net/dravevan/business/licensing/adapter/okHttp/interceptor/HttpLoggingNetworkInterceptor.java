/*
 * OkHttp network interceptor that logs each hop's request with its connection and headers. It then
 * logs the protocol, status, message, URL, time and headers of the reply.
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
 * Debug-logs each request as sent over the network, with the connection, protocol and headers.
 */
public final class HttpLoggingNetworkInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingNetworkInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        log.debug("--> {} {} on {}\n{}", request.method(), request.url(), chain.connection(), request.headers());

        long start = System.nanoTime();
        // There is no catch here, so a failed hop is not logged and its exception goes straight to
        // the caller.
        Response response = chain.proceed(request);

        // Headers are placed after a line break so that each header lands on its own log line.
        log.debug("<-- {} {} {} {} ({}ms)\n{}", response.protocol(), response.code(), response.message(),
                response.request().url(), TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start),
                response.headers());
        return response;
    }
}
