/*
 * Gives the Vaadin dashboard read-only access to metrics and version data by forwarding to Metrics
 * and Dravevan, both of which the builder requires to be non-null.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.metrics.Metrics;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.system.Dravevan;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

@Builder
public class VaadinDashboardServiceImpl implements VaadinDashboardService {

    @NonNull
    private final Metrics metrics;
    @NonNull
    private final Dravevan dravevan;


    /**
     * The map comes straight from Metrics, keyed by MetricsType with Object values, so callers
     * must cast each value themselves.
     */
    @Override
    public Map<MetricsType, Object> getMetrics() {
        return this.metrics.getMetrics();
    }

    /**
     * The Optional from Dravevan is returned as is, with no caching or fallback added.
     */
    @Override
    public Optional<ProductVersionDto> getNewerVersion() {
        return this.dravevan.getNewerVersion();
    }

    @Override
    public String getVersion() {
        return this.dravevan.getVersion();
    }
}
