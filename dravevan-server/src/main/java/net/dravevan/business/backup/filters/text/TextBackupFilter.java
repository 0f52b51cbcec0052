package net.dravevan.business.backup.filters.text;

import java.util.Set;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Interface which should be implemented by classes which filter dynamic content out of text backups.
 */
public interface TextBackupFilter {

    /**
     * Returns set of DeviceTypes to which this filter should be invoked on.
     * @return compatible DeviceTypes
     */
    Set<DeviceType> getApplicableDeviceTypes();

    /**
     * Filter function which modifies original backup based on filter criteria.
     * @param original backup with dynamic content
     * @return original backup with dynamic content filtered
     */
    String filterDynamicContent(String original);
}
