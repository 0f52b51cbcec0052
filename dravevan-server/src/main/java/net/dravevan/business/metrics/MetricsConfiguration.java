/*
 * Builds the single Metrics bean from every MetricWriter bean Spring finds, injected through the
 * Lombok constructor, so each collection pass reaches all writers.
 */
package net.dravevan.business.metrics;

import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@Configuration
public class MetricsConfiguration {

    private final Set<MetricWriter> metricWriters;

    @Bean
    public Metrics metrics() {
        return new MetricsImpl(metricWriters);
    }
}
