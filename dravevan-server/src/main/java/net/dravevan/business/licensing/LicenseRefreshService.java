/*
 * Runs periodic license refresh for one group by registering a LICENSE_REFRESH internal job with
 * the scheduler on start and removing it on stop. The job gets its collaborators through a data
 * map built at start time. That map includes a metrics map shared with this service, and write
 * later copies that map's entries into the caller's metrics.
 */
package net.dravevan.business.licensing;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.metrics.MetricWriter;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * <h1>License refresh Schedule service</h1>
 *
 */
public class LicenseRefreshService extends AbstractGroupService implements MetricWriter {

	private static final Logger log = LoggerFactory.getLogger(LicenseRefreshService.class);

	public static final String SERVICE_NAME = "License refresh";
	private final Scheduler scheduler;
	private final LicenseOperationLock lock;
	private final GroupRepository groupRepo;
	private final DeviceRepository deviceRepo;
	private final LicensingClient licensingClient;
	/**
	 * Reaches the scheduled job through the data map; this class only reads it, in write. Capacity
	 * 2 with load factor 1.0 holds two entries without resizing.
	 */
	private final Map<MetricsType, Object> metrics = new ConcurrentHashMap<>(2, 1.0f);

	private final int licenseRefreshPeriodicity;

	LicenseRefreshService(ApplicationContext appContext, Scheduler scheduler, LicenseOperationLock lock, GroupRepository groupRepo, DeviceRepository deviceRepo, LicensingClient licensingClient, int licenseRefreshPeriodicity) {
		super(appContext);
		this.scheduler = scheduler;
		this.lock = lock;
		this.groupRepo = groupRepo;
		this.deviceRepo = deviceRepo;
		this.licensingClient = licensingClient;
		this.licenseRefreshPeriodicity = licenseRefreshPeriodicity;
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	@Override
	protected void doInit() {
		log.debug("[init] Service initialized");
	}

	@Override
	protected boolean doStart() {
		// The data map is built once here, so the job sees the group as getGroup returned it at
		// the moment this ran.
		scheduler.scheduleInternalJob(InternalJobType.LICENSE_REFRESH, licenseRefreshPeriodicity, getDataMap());

		log.debug("[start] Service started. Periodicity = '{}'", licenseRefreshPeriodicity);

		return true;
	}

	@Override
	protected void doStop() {
		scheduler.unScheduleInternalJob(InternalJobType.LICENSE_REFRESH);
		log.debug("[stop] Service stopped");
	}

	/**
	 * Each collaborator is stored under a fixed string key. The metrics entry is the same map
	 * instance this service reports from in write, not a copy.
	 */
	private Map<String, Object> getDataMap() {
		Map<String, Object> map = new HashMap<>();

		map.put("lock", lock);
		map.put("group", getGroup());
		map.put("groupRepo", groupRepo);
		map.put("metrics", metrics);
		map.put("deviceRepo", deviceRepo);
		map.put("licensingClient", licensingClient);

		return map;
	}

	@Override
	public void write(Map<MetricsType, Object> metrics) {
		// Copies nothing when the caller's map is empty. Otherwise each entry collected so far
		// overwrites the caller's value for the same key.
		if (!metrics.isEmpty()) {
			for (MetricsType key : this.metrics.keySet()) {
				metrics.put(key, this.metrics.get(key));
			}
		}
	}
}
