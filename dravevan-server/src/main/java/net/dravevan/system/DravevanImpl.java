/*
 * Backs the Dravevan system facade by forwarding most queries to the properties, file-system
 * settings, database, licensing client and group repository. It keeps two pieces of state of its
 * own: the FQDN, resolved once when Spring calls afterPropertiesSet, and the newest known release,
 * written by checkNewVersion and read by getNewerVersion. The release field is volatile, so a
 * check running on one thread is seen by readers on other threads. On each context refresh it
 * publishes a ServerReadyEvent into the context that sent the refresh.
 */
package net.dravevan.system;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import net.dravevan.DravevanProperties;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.MalformedDbConfigException;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.fqdn.FqdnResolver;
import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.business.version.VersionComparator;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.schema.Group;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.annotation.Async;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

/**
 * Package-private: built only through DravevanConfiguration.
 */
@RequiredArgsConstructor
class DravevanImpl implements Dravevan, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(DravevanImpl.class);
    private final ApplicationEventPublisher eventPublisher;

    private final DravevanProperties dravevanProperties;
    private final FileSystemProperties fileSystemProperties;
    private final Database database;
    private final LicensingClient licensingClient;
    private final GroupRepository groupRepo;
    private final VersionComparator versionComparator;

    /**
     * Null until a newer release is found; the only write stores a present value, so once set it
     * is replaced by a later release but never cleared.
     */
    private volatile ProductVersionDto newerVersion;
    private FQDN fqdn;

    @Override
    public FQDN getFQDN() {
        return this.fqdn;
    }

    @Override
    public void checkNewVersion() {
        log.debug("Checking if newer Dravevan version is available");

        // Keeps the latest release only if it is newer than the running version and not equal to
        // the one already stored, so a release is announced once: running 1.2.0 with latest 1.3.0
        // publishes on the first check, and a later check returning the same 1.3.0 is dropped by
        // the second filter.
        licensingClient.getLatestVersion()
                .filter(rsp -> versionComparator.isGreater(rsp.getVersion(), dravevanProperties.getVersion()))
                .filter(rsp -> !Objects.equals(this.newerVersion, rsp))
                .ifPresent(rsp -> {
                    log.info("Newer Dravevan version '{}' is available, please upgrade", rsp.getVersion());
                    // Stored before the event goes out, so a listener that calls getNewerVersion
                    // already sees the new release.
                    this.newerVersion = rsp;

                    eventPublisher.publishEvent(NewerDravevanVersionEvent.builder()
                            .version(rsp)
                            .build());
                });
    }

    @Override
    public Optional<ProductVersionDto> getNewerVersion() {
        return Optional.ofNullable(this.newerVersion);
    }

    @Override
    public String getVersion() {
        log.trace("Getting Dravevan version '{}'", dravevanProperties.getVersion());
        return dravevanProperties.getVersion();
    }

    @Override
    public DatabaseConfig getDatabaseConfig() {
        DatabaseConfig databaseConfig = null;

        try {
            // A malformed config is swallowed and the method returns null, the value it started
            // with.
            databaseConfig = fileSystemProperties.getDatabaseConfig();
        }
        catch (MalformedDbConfigException ignored) {
        }

        return databaseConfig;
    }

    @Override
    public String getPropertyLicenseKey() {
        return fileSystemProperties.getLicenseKey();
    }

    @Override
    @Async
    public void checkDravevanToDatabaseConnectivity(PostMethodCallback<Boolean> callback) {
        // Any exception from the connection test, checked or not, becomes false for the callback;
        // the result travels through the callback because the method runs asynchronously and
        // returns nothing.
        try {
            database.testCurrentDatabaseConnection();
            callback.execute(true);
        }
        catch (Exception ignored) {
            callback.execute(false);
        }
    }

    @Override
    public LicenseKeyState getLicenseKeyState() {
        return licensingClient.getLicenseKeyState();
    }

    @Override
    public Group getGroup() {
        // The earliest-created group is the one treated as current.
        return groupRepo.findFirstByOrderByCreateTimeAsc();
    }

    @Override
    public void onApplicationStart(ContextRefreshedEvent event) {
        event.getApplicationContext().publishEvent(new ServerReadyEvent());
    }

    @Override
    public void afterPropertiesSet() {
        this.fqdn = FqdnResolver.getSystemFqdn();
    }
}
