/*
 * Gives the Vaadin layer device importing and access to the stored importer configurations,
 * delegating each call to PrivateImportService. Every method that saves, deletes or starts an
 * import first logs the current user's name from userInfo. The import calls also pass that user's
 * account down, so userInfo must be set before any of them run. isImportRunning and the config
 * getters skip both the log line and the user. The address-list and CSV imports return nothing
 * here, whereas importDevicesNow hands back an ImportResult.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateImportService;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class VaadinImportServiceImpl implements VaadinImportService {

    private static final Logger log = LoggerFactory.getLogger(VaadinImportServiceImpl.class);

    /**
     * Because this field is not static, it is part of the Lombok all-args constructor and builder;
     * it is also marked for Spring field injection. One of those routes must fill it, or the first
     * logging call throws NullPointerException.
     */
    @Autowired
    DravevanUser userInfo;

    @NonNull
    private final PrivateImportService privateImportService;

    @Override
    public boolean isImportRunning() {
        return this.privateImportService.isImportRunning();
    }

    @Override
    public void importFromAddressListAsync(@NonNull String addressString, @NonNull Group group) {
        // The username is read before delegating, so a missing userInfo fails here before any
        // import is requested. The full address string is written to the log.
        log.info("User '{}' importing devices from address list '{}'", this.userInfo.getUsername(), addressString);
        this.privateImportService.importFromAddressListAsync(addressString, group, this.userInfo.getAccount());
    }

    @Override
    public void importFromCsvFileAsync(@NonNull String fileString, boolean skipFirstLine, @NonNull Group group) {
        // skipFirstLine is forwarded as given, and this layer does no parsing of fileString
        // itself.
        log.info("User '{}' importing devices from CSV file '{}', skip first line '{}'", this.userInfo.getUsername(), fileString, skipFirstLine);
        this.privateImportService.importFromCsvFileAsync(fileString, skipFirstLine, group, this.userInfo.getAccount());
    }

    @Override
    public ZabbixConfig getZabbixImportConfiguration(@NonNull Group group) {
        return this.privateImportService.getZabbixImportConfiguration(group);
    }

    @Override
    public NetxmsConfig getNetXMSImportConfiguration(@NonNull Group group) {
        return this.privateImportService.getNetXMSImportConfiguration(group);
    }

    /**
     * Unlike the Zabbix and NetXMS getters, the Powercode and PRTG configs are fetched without a
     * group.
     */
    @Override
    public PowercodeConfig getPowercodeConfig() {
        return this.privateImportService.getPowercodeConfig();
    }

    @Override
    public PRTGConfig getPRTGImportConfiguration() {
        return this.privateImportService.getPRTGImportConfiguration();
    }

    /**
     * The generic bound lets one method save any AbstractScheduledNmsImporterConfig subtype. A
     * ServiceException from the private service reaches the caller uncaught.
     */
    @Override
    public <T extends AbstractScheduledNmsImporterConfig> void saveConfig(@NonNull T config, @NonNull Group group) throws ServiceException {
        log.info("User '{}' creating new '{}'", this.userInfo.getUsername(), config);
        this.privateImportService.saveConfig(config, group);
    }

    /**
     * Deletion is keyed by the config class plus the id, so the caller must know the concrete
     * type. Only the simple class name, not the id, reaches the log.
     */
    @Override
    public <T extends AbstractScheduledNmsImporterConfig> void deleteConfig(@NonNull Class<T> clazz, @NonNull Long id) {
        log.info("User '{}' deleting new '{}'", this.userInfo.getUsername(), clazz.getSimpleName());
        this.privateImportService.deleteConfig(clazz, id);
    }

    /**
     * The import is attributed to the current user's account, and the private service's
     * ImportResult is returned directly.
     */
    @Override
    public ImportResult importDevicesNow(@NonNull AbstractScheduledNmsImporterConfig config, @NonNull Group group) {
        log.info("User '{}' importing devices using '{}'", this.userInfo.getUsername(), config);
        return this.privateImportService.importDevicesNow(config, group, this.userInfo.getAccount());
    }
}
