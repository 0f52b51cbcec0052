/*
 * Turns on Dropwizard metric annotations for Spring beans through @EnableMetrics.
 * configureReporters is overridden to register no reporter with the registry here.
 */
package net.dravevan;

import com.codahale.metrics.MetricRegistry;
import com.ryantenney.metrics.spring.config.annotation.EnableMetrics;
import com.ryantenney.metrics.spring.config.annotation.MetricsConfigurerAdapter;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableMetrics
public class ServerMetricsConfiguration extends MetricsConfigurerAdapter {

   @Override
   public void configureReporters(MetricRegistry metricRegistry) {
      ;
   }
}
