/*
 * Discovers one undiscovered device as a Runnable job by trying each configured connector in turn
 * and merging the partial results into one DiscoveryResponse. doRun guards on the composite job
 * tracker, times the run with the discovery metrics, and stops tracking in a finally block.
 * discover() loops over connectorConfigs and re-checks cancellation before each connector. For
 * each one it calls the DiscoveryService for that connector type with the shared credentials and
 * enable passwords, passing the interactive-analysis flag from one call to the next. A null result
 * sends nothing; otherwise the merged or failure response goes to the handler.
 */
package net.dravevan.core.api.handler;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.core.api.CompositeJobIdTracker;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.api.JobTrackerFactory;
import net.dravevan.core.service.discovery.DiscoveryService;
import net.dravevan.core.util.discovery.DeviceDiscoveryRequest;
import net.dravevan.core.util.discovery.DeviceDiscoveryResult;
import net.dravevan.core.util.discovery.ResultBuilderHelper;
import net.dravevan.core.util.metrics.JobDurationMetrics;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.UndiscoveredDevice;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.shared.ConnectorType;

@Slf4j
@Builder
public class DiscoveryRequestHandler extends ErrorHandlingExecutor {

  @NonNull
  private final String correlationId;

  @NonNull
  private final UndiscoveredDevice device;

  /**
   * These are iterated in the collection's own order, which decides which connector runs first and
   * so always receives interactiveAnalysisComplete as false.
   */
  @NonNull
  private final Collection<ConnectorConfigDto> connectorConfigs;

  @NonNull
  private final List<Credential> credentials;

  @NonNull
  private final List<EnablePassword> enablePasswords;

  @NonNull
  private final JobTrackerFactory jobTrackerFactory;

  @NonNull
  private final JobDurationMetrics discoveryMetrics;

  @NonNull
  private final Map<ConnectorType, DiscoveryService> discoveryServices;

  @NonNull
  private final ResponseHandler<DiscoveryResponse> handler;

  /**
   * This field may be absent; it is only passed into the CustomAppendable that receives device
   * output.
   */
  private final ResponseHandler<DeviceOutput> deviceOutputResponseHandler;


  @Override
  public void doRun() {
    log.debug("Starting discovery '{}'", device);

    final CompositeJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CompositeJobIdTracker.class);

    // A job that is no longer tracked is skipped before metrics start, so nothing is measured or
    // sent.
    if (jobTracker.isNotTracking(device.getId(), device.getAddress())) {
      log.debug("Job has been canceled");
      return;
    }

    DiscoveryResponse discoveryResponse = null;

    discoveryMetrics.startMeasuring();

    try {
      discoveryResponse = discover(jobTracker);
    } catch (Exception e) {
      log.warn("Unexpected error occurs during discovery", e);
      discoveryMetrics.cancel();
      discoveryResponse = DiscoveryResponse.builder()
              .correlationId(correlationId)
              .id(device.getId())
              .unexpectedFailed(true)
              .build();
    } finally {
      // This runs on every path after the tracking check, releasing the device from the tracker.
      jobTracker.stopTrack(device.getId(), device.getAddress());
      // discover() returns null when the job was cancelled mid-loop; the measurement is then
      // cancelled, and no response is sent below.
      if (Objects.isNull(discoveryResponse)) {
        discoveryMetrics.cancel();
      } else {
        discoveryMetrics.stopMeasuring();
      }
    }

    if (Objects.nonNull(discoveryResponse)) {
      handler.handleResponse(discoveryResponse);
    }
  }

  @Override
  protected void onException(Exception exception) {
    log.warn("Unexpected error occurs during discovery response handling", exception);
  }

  private DiscoveryResponse discover(CompositeJobIdTracker jobTracker) {
    // The builder already holds the correlation id, id and address, so with no connector configs
    // the response contains only these fields.
    DiscoveryResponse.DiscoveryResponseBuilder finalResult = DiscoveryResponse.builder()
            .correlationId(correlationId)
            .id(device.getId())
            .address(device.getAddress());
    DeviceDiscoveryResult partialResult;

    boolean interactiveAnalysisComplete = false;

    for (final ConnectorConfigDto connectorConfig : connectorConfigs) {
      // This check runs before each connector, so a cancellation takes effect between connector
      // attempts; a service call already running is not interrupted here.
      if (jobTracker.isNotTracking(device.getId(), device.getAddress())) {
        log.debug("Job has been cancelled");
        return null;
      }

      final DiscoveryService service = discoveryServices.get(connectorConfig.getConnectorType());

      // Each connector gets the full credential and enable-password lists but only its own ports.
      partialResult = service.discover(
              DeviceDiscoveryRequest.builder()
                      .address(device.getAddress())
                      .credentials(credentials)
                      .enablePasswords(enablePasswords)
                      .ports(connectorConfig.getPorts())
                      .appendable(
                              CustomAppendable.builder()
                                      .address(device.getAddress())
                                      .handler(deviceOutputResponseHandler)
                                      .build()
                      )
                      .interactiveAnalysisComplete(interactiveAnalysisComplete)
                      .build()
      );

      // carried over to the next connector so the interactive analysis is not repeated
      interactiveAnalysisComplete = ResultBuilderHelper.addPartialDiscoveryResult(finalResult, partialResult, service.getType(), connectorConfig.getConnectorId());
    }

    // The build happens only after every connector has contributed its partial result.
    return finalResult.build();
  }
}
