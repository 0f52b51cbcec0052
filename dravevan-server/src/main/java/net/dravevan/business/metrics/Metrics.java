/*
 * Gives a current metrics map keyed by metric type and accepts new values to merge in.
 */
package net.dravevan.business.metrics;

import java.util.Map;

public interface Metrics {

    Map<MetricsType, Object> getMetrics();

    void updateMetrics(Map<MetricsType, Object> metrics);

}
