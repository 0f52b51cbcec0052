/*
 * Declares device import in three forms: from an address list, from CSV text, and from scheduled
 * NMS importer configs. Those configs can be read, saved and deleted, and can also be run at once.
 * isImportRunning lets callers check for an import in progress.
 */
package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

public interface PrivateImportService extends PrivateService {

    boolean isImportRunning();

    /**
     * Both async imports return void, so their results are not handed back through this interface.
     */
    void importFromAddressListAsync(@NonNull String addresses, @NonNull Group group, @NonNull SystemAccount account);

    void importFromCsvFileAsync(@NonNull String text, boolean forceImport, @NonNull Group group, @NonNull SystemAccount account);

    ZabbixConfig getZabbixImportConfiguration(@NonNull Group group);

    NetxmsConfig getNetXMSImportConfiguration(@NonNull Group group);

    PowercodeConfig getPowercodeConfig();

    PRTGConfig getPRTGImportConfiguration();

    <T extends AbstractScheduledNmsImporterConfig> void saveConfig(@NonNull T config, @NonNull Group group) throws ServiceException;

    <T extends AbstractScheduledNmsImporterConfig> void deleteConfig(@NonNull Class<T> configClass, @NonNull Long configId);

    /**
     * Returns an ImportResult directly, unlike the void async imports above, so the outcome is in
     * hand when the call returns.
     */
    ImportResult importDevicesNow(@NonNull AbstractScheduledNmsImporterConfig config, @NonNull Group group, @NonNull SystemAccount account);

}
