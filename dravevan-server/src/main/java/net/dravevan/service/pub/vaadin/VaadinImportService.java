package net.dravevan.service.pub.vaadin;

import lombok.NonNull;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public import service used by views. It provides access to importer specific methods.
 */
public interface VaadinImportService extends PublicService {

    /**
     * Determines whether there is import running or not.
     *
     * @return true is import is running in background, otherwise returns false.
     */
    boolean isImportRunning();

    /**
     * Asynchronously imports devices from the given address list into the given group.
     *
     * @param addressList user provided list of addresses or subnet
     * @param group       group into which the addresses are imported
     */
    @Async
    void importFromAddressListAsync(@NonNull String addressList, @NonNull Group group);

    /**
     * Asynchronously imports devices from the given CSV file into the given group.
     *
     * @param path path to CSV file to import
     * @param overwriteData overwrites the data for existing devices if set to true
     * @param group group into which the devices are imported
     */
    @Async
    void importFromCsvFileAsync(@NonNull String path, boolean overwriteData, @NonNull Group group);

    /**
     * Zabbix config get command. Returns Zabbix config according to provided {@link Group}
     *
     * @param group The {@link Group} in which is Zabbix config searched
     * @return {@link ZabbixConfig}
     */
    @Transactional(readOnly = true)
    ZabbixConfig getZabbixImportConfiguration(@NonNull Group group);

    /**
     * NetXMS config get command. Returns NetXMS config according to provided {@link Group}
     *
     * @param group The {@link Group} in which is NetXMS config searched
     * @return {@link NetxmsConfig}
     */
    @Transactional(readOnly = true)
    NetxmsConfig getNetXMSImportConfiguration(@NonNull Group group);

    /**
     * Powercode config get command. Returns Powercode config.
     *
     * @return {@link PowercodeConfig}
     */
    @Transactional(readOnly = true)
    PowercodeConfig getPowercodeConfig();

    /**
     * Unlike the Zabbix and NetXMS getters, this takes no Group, so the lookup cannot be scoped to
     * a group, as with getPowercodeConfig. It runs in a read-only transaction, so changes made to
     * the returned config are not written here.
     */
    @Transactional(readOnly = true)
    PRTGConfig getPRTGImportConfiguration();

    /**
     * Save given config.
     *
     * @param config Config which we want to save
     * @param group  Group under which will be config saved
     * @param <T>    Type of config which we will save
     */
    @Transactional(rollbackFor = ServiceException.class)
    <T extends AbstractScheduledNmsImporterConfig> void saveConfig(@NonNull T config, @NonNull Group group) throws ServiceException;

    /**
     * Delete stored config of given type with given identifier.
     *
     * @param clazz Class of config which we want to delete
     * @param id    Identifier of config we want to delete
     * @param <T>   Type of config which we want to delete
     */
    @Transactional
    <T extends AbstractScheduledNmsImporterConfig> void deleteConfig(@NonNull Class<T> clazz, @NonNull Long id);

    /**
     * Synchronously imports devices using given config and returns result.
     *
     * @param config Config with parameters of import
     * @param group  Details of group
     * @return Result of import
     */
    ImportResult importDevicesNow(@NonNull AbstractScheduledNmsImporterConfig config, @NonNull Group group);
}
