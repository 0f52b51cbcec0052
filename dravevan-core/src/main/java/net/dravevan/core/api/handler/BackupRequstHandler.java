/*
 * Backs up one discovered device as a Runnable job. doRun first checks that the composite job
 * tracker still tracks the device's id and address, then times the work with the backup metrics
 * and calls backup(). backup() picks the safest connection and calls the BackupService registered
 * for that connection's connector type. The resulting response is stamped with the correlation id
 * and passed to the response handler, and tracking is stopped on every path once the check has
 * passed.
 */
package net.dravevan.core.api.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.core.api.CompositeJobIdTracker;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.api.JobTrackerFactory;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.util.SafetyConnectionComparator;
import net.dravevan.core.util.backup.DeviceBackupRequest;
import net.dravevan.core.util.metrics.JobDurationMetrics;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.DiscoveredDevice;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.shared.ConnectorType;

@Slf4j
@Builder
public class BackupRequstHandler extends ErrorHandlingExecutor {

  @NonNull
  private final String correlationId;
  @NonNull
  private final DiscoveredDevice device;
  @NonNull
  private final JobTrackerFactory jobTrackerFactory;
  @NonNull
  private final JobDurationMetrics backupMetrics;
  @NonNull
  private final Map<ConnectorType, BackupService> backupServices;
  @NonNull
  private final ResponseHandler<BackupResponse> handler;
  private final ResponseHandler<DeviceOutput> deviceOutputResponseHandler;


  @Override
  public void doRun() {
    log.debug("Starting backup '{}'", device);

    final CompositeJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CompositeJobIdTracker.class);

    // A job that is no longer tracked is skipped before metrics start, so no measurement is taken
    // and no response is sent.
    if (jobTracker.isNotTracking(device.getId(), device.getAddress())) {
      log.debug("Job has been cancelled");
      return;
    }

    BackupResponse backupResponse = null;

    backupMetrics.startMeasuring();

    try {
      backupResponse = backup();
    } catch (Exception e) {
      log.warn("Unexpected error occurs during backup", e);
      backupMetrics.cancel();
      backupResponse = BackupResponse.builder()
              .correlationId(correlationId)
              .id(device.getId())
              .unexpectedFailed(true)
              .build();
    } finally {
      // This runs on every path after the tracking check, so the device is released from the
      // tracker whether backup succeeded, threw or returned null.
      jobTracker.stopTrack(device.getId(), device.getAddress());
      // A null response means nothing will be sent, so the measurement is cancelled instead of
      // stopped.
      if (Objects.isNull(backupResponse)) {
        backupMetrics.cancel();
      } else {
        backupMetrics.stopMeasuring();
      }
    }

    if (Objects.nonNull(backupResponse)) {
      // This overwrites whatever correlation id the service put on its response, so the reply
      // carries this request's id.
      backupResponse.setCorrelationId(correlationId);
      handler.handleResponse(backupResponse);
    }
  }

  /**
   * Receives exceptions that escape doRun, such as one thrown by handler.handleResponse; they are
   * logged and not rethrown.
   */
  @Override
  protected void onException(Exception exception) {
    log.warn("Unexpected error occurs during backup response handling", exception);
  }

  /**
   * Sorting works on a copy, so the device's own connection list keeps its order. The first
   * connection after sorting chooses both the service and the connection details, and only that
   * connection's first credential is sent.
   */
  private BackupResponse backup() {
    List<Connection> connections = new ArrayList<>(device.getConnections());
    // the first connection after sorting is the safest one
    connections.sort(SafetyConnectionComparator.INSTANCE);
    Connection mostSafeConnection = connections.get(0);
    BackupService backupService = backupServices.get(mostSafeConnection.getConnectorType());

    return backupService.backup(
            DeviceBackupRequest.builder()
                    .id(device.getId())
                    .address(device.getAddress())
                    .connectorType(mostSafeConnection.getConnectorType())
                    .credential(mostSafeConnection.getCredentials().get(0))
                    .enablePassword(mostSafeConnection.getEnablePassword())
                    .port(mostSafeConnection.getPort())
                    .deviceVendor(device.getDeviceVendor())
                    .deviceType(device.getDeviceType())
                    .appendable(
                            CustomAppendable.builder()
                                    .address(device.getAddress())
                                    .handler(deviceOutputResponseHandler)
                                    .build()
                    )
                    .stripSensitiveData(device.getStripSensitiveData())
                    .build());
  }
}
