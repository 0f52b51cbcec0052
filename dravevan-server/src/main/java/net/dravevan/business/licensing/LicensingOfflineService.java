/*
 * A system service that, when started, registers two recurring internal scheduler jobs: an offline
 * max-time overlap check and a licensing reachability check. Stopping the service unschedules both
 * jobs by type. Each job gets its own data map that carries the licensing client, so the job can
 * reach the server. doStart returns true whenever scheduling does not throw.
 */
package net.dravevan.business.licensing;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.service.AbstractSystemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class LicensingOfflineService extends AbstractSystemService {

  private static final Logger log = LoggerFactory.getLogger(LicensingOfflineService.class);

  public static final String SERVICE_NAME = "Licensing offline";

  private final Scheduler scheduler;
  private final LicensingClient licensingClient;
  /**
   * Passed as the second argument when scheduling the overlap-check job; the unit depends on the
   * Scheduler.
   */
  private final int offlineMaxTimeAllowed;
  /**
   * Passed the same way for the reachability job.
   */
  private final int reachabilityCheckPeriodicity;

  LicensingOfflineService(
      ApplicationContext appContext,
      Scheduler scheduler,
      LicensingClient licensingClient,
      int offlineMaxTimeAllowed,
      int reachabilityCheckPeriodicity) {
    super(appContext);
    this.scheduler = scheduler;
    this.licensingClient = licensingClient;
    this.offlineMaxTimeAllowed = offlineMaxTimeAllowed;
    this.reachabilityCheckPeriodicity = reachabilityCheckPeriodicity;
  }

  @Override
  public String getName() {
    return SERVICE_NAME;
  }

  @Override
  protected void doInit() {
    log.debug("[init] Service '{}' initialized", getName());
  }

  @Override
  protected boolean doStart() {
    scheduler.scheduleInternalJob(
        InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK, offlineMaxTimeAllowed, getDataMap());
    scheduler.scheduleInternalJob(
        InternalJobType.LICENSING_REACHABILITY, reachabilityCheckPeriodicity, getDataMap());

    log.debug("[start] '{}' service started.", getName());
    return true;
  }

  @Override
  protected void doStop() {
    // Removes the same two job types that doStart schedules, so calling stop after start leaves
    // neither job behind.
    scheduler.unScheduleInternalJob(InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK);
    scheduler.unScheduleInternalJob(InternalJobType.LICENSING_REACHABILITY);

    log.debug("[stop] '{}' service stopped", getName());
  }

  /**
   * Builds a new map on each call, so the two jobs never share one map instance.
   */
  private Map<String, Object> getDataMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("licensingClient", licensingClient);
    return map;
  }
}
