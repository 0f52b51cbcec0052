/*
 * Runs one CLI interaction job against a single discovered device and reports the outcome. doRun
 * first checks that the job's correlationId is still tracked by the CountDownJobIdTracker.
 * interact() then picks a connection, pushes the commands through CliInteractionService while
 * streaming device output to the optional deviceOutputResponseHandler, and wraps the result in an
 * InteractionResponse. Any exception during the interaction becomes an INTERACTION_ERROR response,
 * and the tracker is counted down before the response goes to responseHandler.
 */
package net.dravevan.core.api.handler;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.api.CountDownJobIdTracker;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.service.interact.CliInteractionService;
import net.dravevan.core.util.SafetyConnectionComparator;
import net.dravevan.core.util.interact.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.DiscoveredDevice;
import software.pritanor.core_api.data.api.InteractionError;
import software.pritanor.core_api.data.api.InteractionResponse;

public class InteractionRequestHandler extends ErrorHandlingExecutor {

    private static final Logger log = LoggerFactory.getLogger(InteractionRequestHandler.class);

    @NonNull
    private final String correlationId;
    @NonNull
    private final Long configId;
    @NonNull
    private final DiscoveredDevice device;
    @NonNull
    private final String commands;
    @NonNull
    private final Boolean requireEnableMode;
    @NonNull
    private final Boolean requireConfigureMode;

    @NonNull
    private final CountDownJobIdTracker jobTracker;
    @NonNull
    private final CliInteractionService interactionService;
    @NonNull
    private final ResponseHandler<InteractionResponse> responseHandler;

    /**
     * Unlike the other fields this one may be null; it is passed unchanged into the
     * CustomAppendable that receives live device output.
     */
    private final ResponseHandler<DeviceOutput> deviceOutputResponseHandler;

    @Override
    public void doRun() {
        log.debug("Starting device interaction '{}'", device.getAddress());

        // A correlationId that is no longer tracked means the job was cancelled, so the method
        // returns without counting down and without sending any response.
        if (!jobTracker.isTracking(correlationId)) {
            log.debug("Job has been cancelled");
            return;
        }

        InteractionResponse response;
        try {
            response = interact();

        } catch (Exception e) {
            log.warn("Unexpected error occurs during interaction", e);
            // Any exception from interact(), including an empty connection list or a failure
            // inside pushCommands, is turned into a response with null output and
            // INTERACTION_ERROR, so the caller still gets a response for this device.
            response = InteractionResponse.builder()
                    .correlationId(correlationId)
                    .configId(configId)
                    .deviceId(device.getId())
                    .deviceAddress(device.getAddress())
                    .output(null)
                    .error(InteractionError.INTERACTION_ERROR)
                    .build();
        } finally {
            // This runs on both the success and failure paths, so the tracker's count drops once
            // for this device before the response is delivered.
            jobTracker.countDownTracking(correlationId);
        }

        responseHandler.handleResponse(response);
    }

    /**
     * Exceptions from interact() are already caught in doRun, so an exception reaching this hook
     * would come from outside that try block, such as the responseHandler call.
     */
    @Override
    protected void onException(Exception exception) {
        log.warn("Unexpected error occurs during interaction response handling", exception);
    }

    private InteractionResponse interact() {
        // The connections are copied into a new list so that sorting leaves the device's own
        // collection untouched; after sorting with SafetyConnectionComparator, the first element
        // is used.
        List<Connection> connections = new ArrayList<>(device.getConnections());
        connections.sort(SafetyConnectionComparator.INSTANCE);
        // An empty connection list throws here, and doRun reports that as INTERACTION_ERROR.
        Connection mostSafeConnection = connections.get(0);

        InteractionResult result = this.interactionService.pushCommands(device.getAddress(), mostSafeConnection, device.getDeviceType(),
                commands, requireEnableMode, requireConfigureMode,
                CustomAppendable.builder()
                        .address(device.getAddress())
                        .handler(deviceOutputResponseHandler)
                        .build());

        // Output and error are copied as they are from the InteractionResult returned by the
        // service.
        return InteractionResponse.builder()
                .correlationId(correlationId)
                .configId(configId)
                .deviceId(device.getId())
                .deviceAddress(device.getAddress())
                .output(result.getOutput())
                .error(result.getError())
                .build();
    }

    @Builder
    @SuppressWarnings("unused")
    InteractionRequestHandler(@NonNull String correlationId,
                              @NonNull Long configId,
                              @NonNull DiscoveredDevice device,
                              @NonNull String commands,
                              @NonNull Boolean requireEnableMode,
                              @NonNull Boolean requireConfigureMode,
                              @NonNull CountDownJobIdTracker jobTracker,
                              @NonNull CliInteractionService interactionService,
                              @NonNull ResponseHandler<InteractionResponse> responseHandler,
                              ResponseHandler<DeviceOutput> deviceOutputResponseHandler) {
        this.correlationId = correlationId;
        this.configId = configId;
        this.device = device;
        this.commands = commands;
        this.requireEnableMode = requireEnableMode;
        this.requireConfigureMode = requireConfigureMode;
        this.jobTracker = jobTracker;
        this.interactionService = interactionService;
        this.responseHandler = responseHandler;
        this.deviceOutputResponseHandler = deviceOutputResponseHandler;
    }
}
