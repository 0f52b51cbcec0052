/*
 * Records the result of one device interaction and reports progress for its batch. Each response
 * is tied to a SimpleBatchExecutionState found by correlation ID; under that state's lock the
 * handled count goes up, and successful outputs are grouped so that devices returning the same
 * output and error share one InteractionOutputGroup, with one InteractedDevice row per device.
 * While the batch runs, each response for a device still in the config queues a progress event
 * with status 1. The response that completes the batch instead removes the state from the cache,
 * stamps the config's last execution time and queues a stopped event plus a progress event with
 * status 0. A device that has left the config still counts as handled but stores nothing.
 */
package net.dravevan.business.core;

import java.time.Instant;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.cache.SimpleBatchExecutionState;
import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.InteractionProgressEvent;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.dto.InteractionState;
import net.dravevan.schema.Device;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.unsorted.event.InteractionStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.api.InteractionResponse;

public class InteractionResponseHandler extends AbstractEventProducer implements ResponseHandler<InteractionResponse> {

    private static final Logger log = LoggerFactory.getLogger(InteractionResponseHandler.class);

    private final ExecutionCache cache;

    private final GroupRepository groupRepo;
    private final DeviceRepository deviceRepo;
    private final InteractionConfigRepository interactionConfigRepo;
    private final InteractionOutputGroupRepository interactionOutputGroupRepo;
    private final InteractedDeviceRepository interactedDeviceRepo;

    @Transactional
    @Override
    public void handleResponse(InteractionResponse response) {
        log.debug("Handling response {}", response);
        Long interactionConfigId = response.getConfigId();
        SimpleBatchExecutionState state = cache.getSimpleExecutionState(response.getCorrelationId());
        if (Objects.isNull(state)) {
            log.debug("Unable to handle interaction response. SimpleExecutionState not found in cache!");
            return;
        }

        InteractionConfig config = interactionConfigRepo.findOne(interactionConfigId);
        if (Objects.isNull(config)) {
            log.debug("Unable to handle scan response. InteractionConfig with id {} not found in cache!", interactionConfigId);
            cache.removeSimpleExecutionState(interactionConfigId);
            return;
        }

        // Looks the device up within this config, so a device removed from the config takes the
        // branch below even if it still exists.
        Device device = deviceRepo.findByIdAndInteractionConfig(response.getDeviceId(), config);
        if (Objects.isNull(device)) {
            log.debug("Device does not exists anymore or it has been removed from interaction config!");
            ReentrantLock lock = state.getLock();
            try {
                lock.lock();
                // Still counted as handled so the batch can complete, but no output group, no
                // InteractedDevice and no running-progress event is produced for it.
                state.incrementHandled();
                if (state.isComplete()) {
                    log.debug("Finalizing interaction batch operation");
                    cache.removeSimpleExecutionState(interactionConfigId);
                    // Epoch seconds, not milliseconds.
                    config.setLastTimeExecution(Instant.now().getEpochSecond());
                    InteractionProgressEvent event = new InteractionProgressEvent();
                    InteractionState.InteractionStateBuilder stateBuilder = InteractionState.builder()
                            .interactionConfigId(config.getId());
                    // 0 = finished
                    stateBuilder.status(0);
                    event.setConfig(config);
                    addEvent(new InteractionStoppedEvent(config));
                    event.setState(stateBuilder.build());
                    addEvent(event);
                }
            } finally {
                lock.unlock();
            }
            return;
        }

        ReentrantLock lock = state.getLock();
        try {
            lock.lock();
            state.incrementHandled();
            InteractionOutputGroup interactionOutputGroup = null;
            // An unexpected failure counts as handled but stores no output and joins no group.
            if (!response.isUnexpectedFailed()) {
                // String.getBytes uses the platform default charset; a null output stays null, and
                // Arrays.equals treats two nulls as equal, so it can match a group whose stored
                // output is also null.
                byte[] responseOutput = Objects.nonNull(response.getOutput()) ? response.getOutput().getBytes() : null;
                // Linear search over the groups created earlier in this batch; output is compared
                // by content with Arrays.equals and the error with ==, so devices with identical
                // output and the same error end up in one group.
                for (InteractionOutputGroup iog : state.getOutputGroups()) {
                    if (Arrays.equals(iog.getOutput(), responseOutput) && iog.getError() == response.getError()) {
                        interactionOutputGroup = iog;
                        break;
                    }
                }
                if (Objects.isNull(interactionOutputGroup)) {
                    log.debug("Creating new interaction output group");
                    interactionOutputGroup = new InteractionOutputGroup();
                    if (Objects.nonNull(response.getError())) {
                        // Error groups are named after the error plus that error's own next
                        // number, while error-free groups use Output- plus a separate shared
                        // counter, so each kind is numbered independently.
                        interactionOutputGroup.setName(response.getError().toString() + "-" + state.getNextErrorOutputGroupNumber(response.getError()));
                    } else {
                        interactionOutputGroup.setName("Output-" + state.getNextOutputGroupNumber());
                    }

                    interactionOutputGroup.setInteractionConfig(config);
                    interactionOutputGroup.setOutput(responseOutput);
                    interactionOutputGroup.setError(response.getError());
                    // Saved before being added to the state, so later responses in this batch
                    // match and reuse the instance that save returned.
                    interactionOutputGroup = interactionOutputGroupRepo.save(interactionOutputGroup);
                    state.getOutputGroups().add(interactionOutputGroup);
                }

                InteractedDevice interactedDevice = new InteractedDevice();
                interactedDevice.setAddress(response.getDeviceAddress());
                interactedDevice.setDescription(device.getDescription());
                interactedDevice.setInteractionOutputGroup(interactionOutputGroup);
                interactedDeviceRepo.save(interactedDevice);
            }

            groupRepo.findFirstByOrderByCreateTimeAsc();
            InteractionProgressEvent event = new InteractionProgressEvent();
            InteractionState.InteractionStateBuilder stateBuilder = InteractionState.builder()
                    .interactionConfigId(config.getId());
            // Checked after incrementHandled and under the lock, so the response that makes the
            // state complete is the one that finalizes it.
            if (state.isComplete()) {
                log.debug("Finalizing interaction batch operation");
                cache.removeSimpleExecutionState(interactionConfigId);

                config.setLastTimeExecution(Instant.now().getEpochSecond());
                // 0 = finished
                stateBuilder.status(0);
                event.setConfig(config);
                addEvent(new InteractionStoppedEvent(config));
            } else {
                // 1 = running
                stateBuilder.status(1);
            }
            event.setState(stateBuilder.build());
            addEvent(event);


        } finally {
            lock.unlock();
        }
    }

    public InteractionResponseHandler(ExecutionCache cache, GroupRepository groupRepo,
                                      DeviceRepository deviceRepo, InteractionConfigRepository interactionConfigRepo,
                                      InteractionOutputGroupRepository interactionOutputGroupRepo,
                                      InteractedDeviceRepository interactedDeviceRepo) {
        this.cache = cache;
        this.groupRepo = groupRepo;
        this.deviceRepo = deviceRepo;
        this.interactionConfigRepo = interactionConfigRepo;
        this.interactionOutputGroupRepo = interactionOutputGroupRepo;
        this.interactedDeviceRepo = interactedDeviceRepo;
    }
}
