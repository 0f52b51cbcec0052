/*
 * Sink that receives the map of collected metrics each time a collection pass runs.
 */
package net.dravevan.business.metrics;

import java.util.Map;

public interface MetricWriter {

    void write(Map<MetricsType, Object> metrics);

}
