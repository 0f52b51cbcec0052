/*
 * Chooses the proxy for outgoing HTTP from the standard JVM proxy system properties, and falls
 * back to no proxy when neither host is set.
 */
package net.dravevan.common.network;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkProxy {

    private static final Logger log = LoggerFactory.getLogger(NetworkProxy.class);

    public static Proxy get() {
        Proxy proxy = Proxy.NO_PROXY;
        String httpProxy = System.getProperty("http.proxyHost");
        if (httpProxy != null) {
            // Once the host is set, the port property must hold an integer, or parsing throws
            // NumberFormatException.
            int httpProxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxy, httpProxyPort));
        }
        // This is checked after the HTTP settings, so when both hosts are set the HTTPS one wins.
        // Either way the result is an HTTP-type proxy.
        String httpsProxy = System.getProperty("https.proxyHost");
        if (httpsProxy != null) {
            int httpsProxyPort = Integer.parseInt(System.getProperty("https.proxyPort"));
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpsProxy, httpsProxyPort));
        }
        log.debug("Using proxy '{}'", proxy);
        return proxy;
    }

}
