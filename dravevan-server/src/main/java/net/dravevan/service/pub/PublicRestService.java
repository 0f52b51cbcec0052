/*
 * Defines the public service contract behind the REST layer for managing devices, triggering
 * backups and discovery, and reading backups, schedules and backup diffs. It also covers reporting
 * system state and looking up and validating API tokens. Each method carries its own Spring
 * transaction attribute: writes roll back on ServiceException, most lookups are read-only, and a
 * few declare none. Every method that returns a Page takes a Pageable to select it.
 */
package net.dravevan.service.pub;

import java.util.Collection;

import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiffResult;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.rest.data.api.DeviceInDto;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.system.state.State;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface PublicRestService {

	/**
	 * rollbackFor makes a ServiceException roll the transaction back even if it is a checked
	 * exception, which Spring would otherwise commit, so a failed add, update, delete, backup or
	 * discovery request leaves no partial writes.
	 */
	@Transactional(rollbackFor = ServiceException.class)
	Device addDevice(final DeviceInDto deviceInDto) throws ServiceException;

    @Transactional(readOnly = true)
    Page<Device> findDevicesWithChangedBackup(Long since, Long until, Pageable pageRequest);

	@Transactional(rollbackFor = ServiceException.class)
	void deleteDevice(final Long deviceId) throws ServiceException;

	@Transactional(rollbackFor = ServiceException.class)
	BackupBatchRequestSummary backupNow(final Collection<Long> deviceIds) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    DiscoveryBatchRequestSummary discoverUnDiscovered() throws ServiceException;

	@Transactional(rollbackFor = ServiceException.class)
	DiscoveryBatchRequestSummary discoverNow(final Collection<Long> deviceIds) throws ServiceException;

	@Transactional(rollbackFor = ServiceException.class)
	Device updateDevice(final DeviceInDto device) throws ServiceException;
	
	/**
	 * Unlike most lookups here it declares no transaction attribute, and neither do getDevices,
	 * findLatestDeviceBackup, getDravevanState or the two token methods.
	 */
	Device getDeviceById(final Long deviceId, final Collection<String> attributes);

	Page<Device> getDevices(final Collection<String> attributes, final Pageable pageRequest);

	@Transactional(readOnly = true, rollbackFor = ServiceException.class)
	Page<Backup> findAllBackupsByDeviceId(
            final Long deviceId, final Pageable pageRequest) throws NotFoundException;

	Backup findLatestDeviceBackup(final Long deviceId) throws NotFoundException;

	@Transactional(readOnly = true)
	Page<Backup> findLatestDevicesBackups(final Pageable pageRequest);

	@Transactional(readOnly = true)
	Page<Backup> findLatestDevicesBackups(
            final Collection<Long> deviceIds, final Pageable pageRequest) throws NotFoundException;

	@Transactional(readOnly = true)
	Device getDeviceByAddress(final String address, final Collection<String> attr);

	@Transactional(readOnly = true)
	Page<Device> getDevicesByDescription(final String description, final Collection<String> attrs, final Pageable pageRequest);

	@Transactional(readOnly = true)
	Schedule getSchedule(final Long scheduleId);

	@Transactional(readOnly = true)
	Page<Schedule> getSchedules(final Pageable pageRequest);

	/**
	 * Compares two backups by id; rollbackFor still applies under read-only, so a ServiceException
	 * marks the transaction for rollback.
	 */
	@Transactional(readOnly = true, rollbackFor = ServiceException.class)
	DiffResult diff(final Long origBackupId, final Long revisedBackupId) throws ServiceException;

	State getDravevanState();

    ApiToken findApiToken(String token);

    /**
     * Checks a token against its secret and reports the outcome as a boolean instead of throwing.
     */
    boolean validateApiToken(String token, String secret);
}
