package net.dravevan.business.core;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Values are bound from dravevan.server.core.*. Unset fields stay 0, and a pool size of 0 breaks the
 * response handler executor.
 */
@ConfigurationProperties("dravevan.server.core")
public class CoreProperties {

    private long publishEventPeriod;

    private int responseHandlerPoolSize;

    public long getPublishEventPeriod() {
        return publishEventPeriod;
    }

    public int getResponseHandlerPoolSize() {
        return responseHandlerPoolSize;
    }

    public void setPublishEventPeriod(long publishEventPeriod) {
        this.publishEventPeriod = publishEventPeriod;
    }

    public void setResponseHandlerPoolSize(int responseHandlerPoolSize) {
        this.responseHandlerPoolSize = responseHandlerPoolSize;
    }
}
