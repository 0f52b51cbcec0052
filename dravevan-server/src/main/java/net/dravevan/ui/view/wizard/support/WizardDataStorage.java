package net.dravevan.ui.view.wizard.support;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravevan.database.DatabaseConfig;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;

/**
 * Holds the data collected by the setup wizard steps. Setters keep the given references, while the
 * account, credential, schedule and connector getters hand back copies, so callers can edit what
 * they get without touching the stored state.
 */
public class WizardDataStorage {
    boolean eulaConfirmed;
    SystemAccount systemAccount;
    DatabaseConfig databaseConfig;
    Set<DeviceCredential> deviceCredentials;
    Set<Schedule> schedules;
    List<ConnectorConfig> connectorConfigs;
    String licenseKey;

    /**
     * Returns view name of the first wizard step whose data is not configured
     * @return first mismatched step view name, or null if all steps are configured
     */
    public String getFirstInvalidViewName() {
        // Checks follow the wizard step order, so the first failing one names the earliest step
        // still to be done. Reordering them changes which view the user is sent back to.
        if (!eulaConfirmed) {
            return "wizard/eula";
        }

        if (systemAccount == null) {
            return "wizard/account";
        }

        if (databaseConfig == null) {
            return "wizard/database";
        }

        // Credentials and schedules need at least one entry; an empty set counts the same as one
        // never set.
        if (deviceCredentials == null || deviceCredentials.isEmpty()) {
            return "wizard/network_credentials";
        }

        if (schedules == null || schedules.isEmpty()) {
            return "wizard/backup_schedule";
        }

        // Connectors only need to be set: an empty list passes, unlike the credential and schedule
        // sets.
        if (connectorConfigs == null) {
            return "wizard/backup_connector";
        }

        // The license key is not checked, so a wizard without one still counts as complete.
        return null;
    }

    /**
     * Determine if all stored data are filled
     * @return full filled data
     */
    public boolean isFullFilled() {
        // True exactly when no step view is reported, so it follows any change to the checks
        // above.
        return getFirstInvalidViewName() == null;
    }

    public boolean isEulaConfirmed() {
        return eulaConfirmed;
    }

    /**
     * Returns defensive copy of wrapped {@link SystemAccount}, may be null
     * @return defensive copy of system account
     */
    public SystemAccount getSystemAccount() {
        return systemAccount == null ? null : systemAccount.copy();
    }

    /**
     * Returned as stored, not copied, unlike the account and collection getters.
     */
    public DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    /**
     * Returns defensive copy of wrapped {@link net.dravevan.schema.DeviceCredential DeviceCredential} set, may be null
     * @return defensive copy of device credentials
     */
    public Set<DeviceCredential> getDeviceCredentials() {
        if (deviceCredentials == null) {
            return null;
        }

        // Each element is copied as well as the set, so the returned credentials are separate
        // objects from the stored ones.
        Set<DeviceCredential> credentials = new HashSet<>(deviceCredentials.size());
        deviceCredentials.forEach(deviceCredential -> credentials.add(deviceCredential.copy()));
        return credentials;
    }

    /**
     * Returns defensive copy of wrapped {@link net.dravevan.schema.Schedule Schedule} set, may be null
     * @return defensive copy of schedules
     */
    public Set<Schedule> getSchedules() {
        if (schedules == null) {
            return null;
        }

        Set<Schedule> scheduleSet = new HashSet<>(schedules.size());
        schedules.forEach(schedule -> scheduleSet.add(schedule.copy()));
        return scheduleSet;
    }

    /**
     * Returns defensive copy of wrapped {@link net.dravevan.schema.ConnectorConfig ConnectorConfig} list, may be null
     * @return defensive copy of connector configs
     */
    public List<ConnectorConfig> getConnectorConfigs() {
        if (connectorConfigs == null) {
            return null;
        }

        List<ConnectorConfig> configs = new ArrayList<>(connectorConfigs.size());
        connectorConfigs.forEach(abstractConnectorConfig -> configs.add(abstractConnectorConfig.copy()));
        return configs;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Provide data of EULA confirmation step
     * @param eulaConfirmed provided data
     */
    public void setEulaConfirmed(boolean eulaConfirmed) {
        this.eulaConfirmed = eulaConfirmed;
    }

    /**
     * Provide data for system account, this setter does not produce defensive copy
     * @param systemAccount provided data
     */
    public void setSystemAccount(SystemAccount systemAccount) {
        this.systemAccount = systemAccount;
    }

    /**
     * Provide data for database configuration, this setter does not produce defensive copy
     * @param databaseConfig provided data
     */
    public void setDatabaseConfig(DatabaseConfig databaseConfig) {
        this.databaseConfig = databaseConfig;
    }

    /**
     * Provide data for set of {@link DeviceCredential}, this setter does not produce defensive copy
     * @param deviceCredentials provided data
     */
    public void setDeviceCredentials(Set<DeviceCredential> deviceCredentials) {
        this.deviceCredentials = deviceCredentials;
    }

    /**
     * Provide data for set of {@link Schedule}, this setter does not produce defensive copy
     * @param schedules provided data
     */
    public void setSchedules(Set<Schedule> schedules) {
        this.schedules = schedules;
    }

    /**
     * Provide data for list of {@link ConnectorConfig}, this setter does not produce defensive copy
     * @param connectorConfigs provided data
     */
    public void setConnectorConfigs(List<ConnectorConfig> connectorConfigs) {
        this.connectorConfigs = connectorConfigs;
    }

    /**
     * Provide license key
     * @param licenseKey provided data
     */
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
