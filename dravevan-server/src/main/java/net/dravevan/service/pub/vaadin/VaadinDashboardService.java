/*
 * Exposes dashboard data to the UI: metrics keyed by MetricsType, the running version string and
 * an optional newer product version.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Map;
import java.util.Optional;

import net.dravevan.business.metrics.MetricsType;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

public interface VaadinDashboardService {

	Map<MetricsType, Object> getMetrics();

	Optional<ProductVersionDto> getNewerVersion();

	String getVersion();

}
