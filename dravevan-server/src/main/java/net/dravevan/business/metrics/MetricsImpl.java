/*
 * Keeps values pushed in by updateMetrics and, on each getMetrics call, copies them together with
 * the fixed startup timestamp into a fresh map, passes that map to every writer and then returns
 * it. Both methods hold the same lock, so an update never interleaves with a collection pass.
 */
package net.dravevan.business.metrics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class MetricsImpl implements Metrics {

    private final Object $lock = new Object[0];

    private final Set<MetricWriter> writers;

    private final long appStartupTime = System.currentTimeMillis();
    private final Map<MetricsType, Object> scheduledMetrics = new HashMap<>();

    @Override
    public Map<MetricsType, Object> getMetrics() {
        synchronized ($lock) {
            log.debug("Collecting metrics");

            Map<MetricsType, Object> metrics = new HashMap<>(15, 1);
            metrics.put(MetricsType.SERVER_STARTUP_TIME, appStartupTime);

            // Stored values are copied after the startup time, so an update carrying
            // SERVER_STARTUP_TIME overrides it in the result.
            for (Map.Entry<MetricsType, Object> entry : scheduledMetrics.entrySet()) {
                metrics.put(entry.getKey(), entry.getValue());
            }

            for (MetricWriter writer : writers) {
                writer.write(metrics);
            }

            return metrics;
        }
    }

    @Override
    public void updateMetrics(Map<MetricsType, Object> metrics) {
        synchronized ($lock) {
            for (Map.Entry<MetricsType, Object> entry : metrics.entrySet())
                scheduledMetrics.put(entry.getKey(), entry.getValue());
        }
    }
}
