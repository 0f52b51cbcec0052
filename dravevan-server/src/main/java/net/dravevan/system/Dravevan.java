package net.dravevan.system;

import java.util.Optional;

import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.schema.Group;

import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

/**
 * System-wide facade: version and update check, DB config, license key and state, current group,
 * FQDN.
 */
public interface Dravevan {

    /**
     * @return {@link FQDN}, if any
     */
    FQDN getFQDN();

    /**
     * Check if a newer Dravevan version is available
     */
    void checkNewVersion();

    /**
     * @return newer version, {@link ProductVersionDto}, if {@link Dravevan#checkNewVersion()} was called and a new Dravevan
     * version is available
     */
    Optional<ProductVersionDto> getNewerVersion();

    /**
     * @return current version
     */
    String getVersion();

    /**
     * @return DB config, {@link DatabaseConfig}, if any
     */
    DatabaseConfig getDatabaseConfig();

    /**
     * @return license key from the file system properties, if any
     */
    String getPropertyLicenseKey();

    /**
     * Checks connectivity with the database
     *
     * @param callback receives the state of connectivity
     */
    @Async
    void checkDravevanToDatabaseConnectivity(PostMethodCallback<Boolean> callback);

    /**
     * @return license state, for breakdown see {@link LicenseKeyState}
     */
    LicenseKeyState getLicenseKeyState();

    /**
     * @return currently used {@link Group}
     */
    Group getGroup();

    /**
     * Spring fires ContextRefreshedEvent on every refresh, including refreshes of child contexts,
     * so this listener can run more than once.
     */
    @EventListener
    void onApplicationStart(ContextRefreshedEvent event);
}
