/*
 * Keeps a group's local devices in line with the address list the licensing server holds for the
 * group's license key. A sync runs either from a LICENSE_SYNC job the scheduler fires every
 * synchronizationPeriodicity seconds while the service is started, or from a
 * DevicesEqualityWithLicensingBrokenEvent while the service is running. Both paths go through
 * synchronizeDevices. An atomic flag keeps runs from overlapping, and the license operation lock
 * for the group's key brackets both the server call and the local device sync.
 */
package net.dravevan.business.licensing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.licensing.event.DevicesEqualityWithLicensingBrokenEvent;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.sync.DevicesSyncResult;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.business.sync.MirrorPolicy;
import net.dravevan.business.sync.SyncException;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;

import software.pritanor.licensing_dto.dravevan.sync.SyncResponse;

/**
 * <h1>General purpose service for device synchronization with licensing server</h1>
 *
 */
public class LicenseSynchronizationService extends AbstractGroupService {

	private static final Logger log = LoggerFactory.getLogger(LicenseSynchronizationService.class);

	public static final String SERVICE_NAME = "License synchronization";
	private final Scheduler scheduler;
	private final LicensingClient licensingClient;
	private final LicenseOperationLock lock;
	private final GroupRepository groupRepo;
	private final DevicesSyncer devicesSyncer;

	/**
	 * True while synchronizeDevices is doing its work; the scheduled path and the event-driven
	 * path share it.
	 */
	private final AtomicBoolean syncIsRunning = new AtomicBoolean(false);

	private final int synchronizationPeriodicity;

	LicenseSynchronizationService(ApplicationContext appContext, Scheduler scheduler, LicensingClient licensingClient, LicenseOperationLock lock, DevicesSyncer devicesSyncer, GroupRepository groupRepo, int synchronizationPeriodicity) {
		super(appContext);
		this.lock = lock;
		this.groupRepo = groupRepo;
		this.scheduler = scheduler;
		this.devicesSyncer = devicesSyncer;
		this.licensingClient = licensingClient;
		this.synchronizationPeriodicity = synchronizationPeriodicity;
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	@Override
	protected void doInit() {
		log.debug("[init] '{}' service initialized", getName());
	}

	@Override
	protected boolean doStart() {
		scheduler.scheduleInternalJob(InternalJobType.LICENSE_SYNC, synchronizationPeriodicity, getDataMap());
		log.debug("[start] '{}' service started. Synchronization periodicity = '{}' second(s)", getName(), synchronizationPeriodicity);
		return true;
	}

	@Override
	protected void doStop() {
		scheduler.unScheduleInternalJob(InternalJobType.LICENSE_SYNC);
		log.debug("[stop] '{}' service stopped", getName());
	}

	private Map<String, Object> getDataMap() {
		Map<String, Object> map = new HashMap<>();

		// The job receives the service itself under this key, rather than the service's
		// collaborators.
		map.put("License synchronization", this);

		return map;
	}

	public void synchronizeDevices() {
		log.debug("Synchronizing license...");

		// Only the caller that flips false to true proceeds. A second call from either path that
		// arrives during a run returns at once without waiting.
		if (!syncIsRunning.compareAndSet(false, true)) {
			log.info("Skipping, license synchronization already running");
			return;
		}

		// Reloads the group from the repository, so the license key used below is its stored value
		// and not the copy held since start.
		Group group = groupRepo.findOne(getGroup().getId());
		setGroup(group);

		// Lock and unlock both read the key from the reloaded group, so the beforeOperation and
		// afterOperation calls use the same key.
		lock.beforeOperation(getGroup().getLicenseKey());
		try {
			SyncResponse response = licensingClient.sync(getGroup().getLicenseKey());
			// Builds one Device per address the server returned, each tied to the reloaded group
			// and carrying only its address.
			Set<Device> syncingDevices = new HashSet<>(response.getAddresses().size());
			response.getAddresses().forEach(s -> {
				Device device = new Device();
				device.setGroup(group);
				device.setAddress(s);
				syncingDevices.add(device);
			});

			// Syncs the group's local devices against this set with a MirrorPolicy; the result
			// reports which devices were created and which were removed.
			DevicesSyncResult result = this.devicesSyncer.sync(syncingDevices, group, new MirrorPolicy(), null);
			log.debug("Synchronization added '{}' and deleted '{}' device(s)", result.getCreatedDevices().size(), result.getRemovedDevices().size());
		} catch (SyncException | LicensingException e) {
			log.error("Synchronization failed. Reason = '{}'", e.getMessage());
		} finally {
			// Clears the flag before releasing the lock, both on success and on the caught
			// failures.
			syncIsRunning.set(false);
			lock.afterOperation(getGroup().getLicenseKey());
		}
	}

	@EventListener
	public void onEvent(DevicesEqualityWithLicensingBrokenEvent event) {
		// An event that arrives while the service is stopped is only logged; no sync runs.
		if (this.isRunning()) {
			log.debug("Device count '{}' does not match used licenses '{}', synchronizing with licensing server", event.getLocalCount(), event.getLicensingServerCount());

			this.synchronizeDevices();
		} else {
			log.debug("'{}' service has been requested for execution. Cannot run synchronization, service is stopped", getName());
		}
	}
}
