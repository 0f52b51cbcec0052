package net.dravevan.business.importer;

import java.security.GeneralSecurityException;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

/**
 * Builds the HTTP client an importer uses for one import. The argument tells whether the server
 * certificate check is skipped; the caller closes the client.
 */
public class HttpClientFactory implements Function<Boolean, CloseableHttpClient> {

    @Override
    public CloseableHttpClient apply(Boolean skipCertificateCheck) {
        if (!Boolean.TRUE.equals(skipCertificateCheck)) {
            return HttpClients.createDefault();
        }

        // Any certificate chain is trusted and any host name accepted.
        final SSLContext sslContext;
        try {
            sslContext = SSLContexts.custom()
                    .loadTrustMaterial(null, (chain, authType) -> true)
                    .build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to create SSL context", e);
        }

        return HttpClients.custom()
                .setSSLContext(sslContext)
                .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                .build();
    }
}
