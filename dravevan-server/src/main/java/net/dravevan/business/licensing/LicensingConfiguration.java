/*
 * Wires the licensing subsystem into the Spring context: an address resolver and bound licensing
 * properties feed an OkHttp adapter factory, whose adapter backs a single LicensingClient. That
 * client is shared by three scheduled services: refresh, synchronization and offline reachability.
 * Refresh and synchronization also share one LicenseOperationLock. Schedule periods come from
 * SchedulerProperties, and repositories are looked up through RepositoryProvider.
 */
package net.dravevan.business.licensing;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.licensing.adapter.okHttp.OkHttp3LicensingHttpAdapterFactory;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.SchedulerProperties;
import net.dravevan.business.sync.DevicesSyncer;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties
public class LicensingConfiguration {
  /**
   * The resolver returns the production address unless dravevan.server.licensing.address is set;
   * the other two constants are never read by the code here.
   */
  private static final String LICENSING_PROD_SERVER_ADDRESS = "https://licensing.vendor.example";
  private static final String LICENSING_TEST_SERVER_ADDRESS = "https://test-lic01.test.vendor.example";
  private static final String LICENSING_LOCALHOST_SERVER_ADDRESS = "http://localhost:8083";

  /**
   * The six constructor-injected dependencies below are only passed on to the beans built here;
   * this class keeps no other state.
   */
  private final ApplicationContext appContext;
  private final Scheduler scheduler;
  private final DevicesSyncer devicesSyncer;
  private final SchedulerProperties schedulerProperties;
  private final RepositoryProvider repositoryProvider;
  private final ObjectMapper objectMapper;

  @Bean
  ServerAddressResolver serverAddressResolver() {
    return new ServerAddressResolver(appContext);
  }

  /**
   * Binds dravevan.server.licensing.* settings, for example rest-timeout-connection, onto the
   * setters of the returned object.
   */
  @Bean
  @ConfigurationProperties("dravevan.server.licensing")
  LicensingProperties licensingProperties() {
    return new LicensingProperties();
  }

  @RequiredArgsConstructor
  public static class ServerAddressResolver {
    private final ApplicationContext appContext;

    public String getAddress() {
      // The property is read from the Environment on every call rather than cached, so each lookup
      // sees the value the environment holds at that moment, and falls back to the production
      // constant when the key is absent.
      return appContext.getEnvironment().getProperty("dravevan.server.licensing.address", LICENSING_PROD_SERVER_ADDRESS);
    }
  }

  /**
   * This one lock instance is handed to both the refresh and the sync service, so license
   * operations can be serialized across them.
   */
  @Bean
  LicenseOperationLock licenseOperationLock() {
    return new LicenseOperationLock();
  }

  @Bean
  public LicensingClient licensingClient() {
    // The application context serves as the event publisher, so licensing events from the client
    // are delivered to the context's listeners.
    return LicensingClient.builder()
        .eventPublisher(appContext)
        .licensingHttpAdapter(licensingHttpAdapterFactory().get())
        .build();
  }

  /**
   * Takes its timeouts from licensingProperties() and its base address from
   * serverAddressResolver(), both shared beans.
   */
  @Bean
  OkHttp3LicensingHttpAdapterFactory licensingHttpAdapterFactory() {
    return OkHttp3LicensingHttpAdapterFactory.builder()
        .properties(licensingProperties())
        .addressResolver(serverAddressResolver())
        .objectMapper(objectMapper)
        .build();
  }

  @Bean
  LicenseRefreshService licenseRefreshService() {
    // The lock is the third argument here but the fourth in the synchronization service below;
    // keep each constructor's own parameter order when editing.
    return new LicenseRefreshService(
        appContext,
        scheduler,
        licenseOperationLock(),
        repositoryProvider.lookup(GroupRepository.class),
        repositoryProvider.lookup(DeviceRepository.class),
        licensingClient(),
        schedulerProperties.getPeriodLicenseRefresh());
  }

  @Bean
  LicenseSynchronizationService licenseSynchronizationService() {
    // Shares the same client and lock as the refresh service, plus the DevicesSyncer.
    return new LicenseSynchronizationService(
        appContext,
        scheduler,
        licensingClient(),
        licenseOperationLock(),
        devicesSyncer,
        repositoryProvider.lookup(GroupRepository.class),
        schedulerProperties.getPeriodLicenseSync());
  }

  @Bean
  LicensingOfflineService licensingOfflineService() {
    // The unreachable limit is given in seconds, and the reachability check runs on its own
    // scheduler period.
    return new LicensingOfflineService(
        appContext,
        scheduler,
        licensingClient(),
        schedulerProperties.getLicenseServerUnreachableMaxTimeInSeconds(),
        schedulerProperties.getPeriodLicensingReachability());
  }

  /**
   * Spring uses this sole constructor for injection, so every parameter must resolve to a bean.
   */
  public LicensingConfiguration(
      ApplicationContext appContext,
      Scheduler scheduler,
      DevicesSyncer devicesSyncer,
      SchedulerProperties schedulerProperties,
      RepositoryProvider repositoryProvider,
      ObjectMapper objectMapper) {
    this.appContext = appContext;
    this.scheduler = scheduler;
    this.devicesSyncer = devicesSyncer;
    this.schedulerProperties = schedulerProperties;
    this.repositoryProvider = repositoryProvider;
    this.objectMapper = objectMapper;
  }
}
