/*
 * Implements the public REST-facing service by passing each call straight to a single collaborator
 * and returning its result unchanged. Device, discovery and backup-listing calls go to
 * PrivateDeviceService, schedule reads to PrivateScheduleService, and backup diffs to
 * PrivateBackupService. System state comes from StateManager, and API token lookup and validation
 * go to ApiTokenRepository and TokenFactory. The class keeps no mutable state: its six
 * collaborators are final and set once through the Lombok builder. Transaction attributes are
 * declared here method by method and match those on the interface.
 */
package net.dravevan.service.pub.rest;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.ApiTokenRepository;
import net.dravevan.business.token.TokenFactory;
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
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.state.State;
import net.dravevan.system.state.StateManager;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Builder
public class PublicRestServiceImpl implements PublicRestService {
	
	/**
	 * Handles every device, discovery and backup-listing call, including those that return Backup
	 * pages.
	 */
	@NonNull private final PrivateDeviceService privateDeviceService;
	@NonNull private final PrivateScheduleService privateScheduleService;
	@NonNull private final PrivateBackupService privateBackupService;
	@NonNull private final StateManager stateManager;
	@NonNull private final TokenFactory tokenFactory;
	/**
	 * Used only by findApiToken; validateApiToken goes through tokenFactory instead.
	 */
	@NonNull private final ApiTokenRepository apiTokenRepo;

	@Override
	@Transactional(rollbackFor = ServiceException.class)
	public Device addDevice(final DeviceInDto deviceInDto) throws ServiceException {
		return privateDeviceService.addDevice(deviceInDto);
	}

    @Override
    @Transactional(readOnly = true)
    public Page<Device> findDevicesWithChangedBackup(Long since, Long until, Pageable pageRequest) {
        return privateDeviceService.findDevicesWithChangedBackup(since, until, pageRequest);
    }

    @Override
	@Transactional(rollbackFor = ServiceException.class)
	public void deleteDevice(final Long deviceId) throws ServiceException {
		privateDeviceService.deleteDevice(deviceId);
	}

	@Override
	@Transactional(rollbackFor = ServiceException.class)
	public BackupBatchRequestSummary backupNow(final Collection<Long> deviceIds) throws ServiceException {
		return privateDeviceService.backupNow(deviceIds);
	}

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public DiscoveryBatchRequestSummary discoverUnDiscovered() throws ServiceException {
        return privateDeviceService.discoverUnDiscovered();
    }

    @Override
	@Transactional(rollbackFor = ServiceException.class)
	public DiscoveryBatchRequestSummary discoverNow(final Collection<Long> deviceIds) throws ServiceException {
		return privateDeviceService.discoverNow(deviceIds);
	}

	@Override
	@Transactional(rollbackFor = ServiceException.class)
	public Device updateDevice(final DeviceInDto device) throws ServiceException {
		return privateDeviceService.updateDevice(device);
	}

	@Override
	public Device getDeviceById(final Long deviceId, final Collection<String> attributes) {
		return privateDeviceService.getDeviceById(deviceId, attributes);
	}

	@Override
	public Page<Device> getDevices(final Collection<String> attributes, final Pageable pageRequest) {
		return privateDeviceService.getDevices(attributes, pageRequest);
	}

	@Override
	@Transactional(readOnly = true, rollbackFor = ServiceException.class)
	public Page<Backup> findAllBackupsByDeviceId(
            final Long deviceId, final Pageable pageRequest) throws NotFoundException {
		// Per-device backup listing goes through the device service, not privateBackupService; a
		// NotFoundException from the delegate propagates unchanged.
		return privateDeviceService.findAllBackupsByDeviceId(deviceId, pageRequest);
	}

	@Override
	public Backup findLatestDeviceBackup(final Long deviceId) throws NotFoundException {
		return privateDeviceService.findLatestDeviceBackup(deviceId);
	}

	@Override
	@Transactional(readOnly = true)
	public Page<Backup> findLatestDevicesBackups(final Pageable pageRequest) {
		return privateDeviceService.findLatestDevicesBackups(pageRequest);
	}

	@Override
	@Transactional(readOnly = true)
	public Page<Backup> findLatestDevicesBackups(
            final Collection<Long> deviceIds, final Pageable pageRequest) throws NotFoundException {
		return privateDeviceService.findLatestDevicesBackups(deviceIds, pageRequest);
	}

	@Override
	@Transactional(readOnly = true)
	public Device getDeviceByAddress(final String address, final Collection<String> attr) {
		// The interface's address lookup maps to PrivateDeviceService.getDevice, with attr passed
		// through unchanged.
		return privateDeviceService.getDevice(address, attr);
	}

	@Override
	@Transactional(readOnly = true)
	public Page<Device> getDevicesByDescription(
            final String description, final Collection<String> attrs, final Pageable pageRequest) {
		return privateDeviceService.getDevicesByDescription(description, attrs, pageRequest);
	}

	@Override
	@Transactional(readOnly = true)
	public Schedule getSchedule(final Long scheduleId) {
		return privateScheduleService.getSchedule(scheduleId);
	}

	@Override
	@Transactional(readOnly = true)
	public Page<Schedule> getSchedules(final Pageable pageRequest) {
		return privateScheduleService.getSchedules(pageRequest);
	}

	@Override
	@Transactional(readOnly = true, rollbackFor = ServiceException.class)
	public DiffResult diff(final Long origBackupId, final Long revisedBackupId) throws ServiceException {
		// The only call that uses privateBackupService; declared read-only, so the comparison runs
		// in a transaction not meant for writes, while rollbackFor still marks it for rollback on
		// ServiceException.
		return privateBackupService.diff(origBackupId, revisedBackupId);
	}

	@Override
	public State getDravevanState() {
		log.debug("Getting Dravevan state");
		// Returns the single State that StateManager ranks highest by precedence.
		return stateManager.getHighestPrecedenceState();
	}

    @Override
    public ApiToken findApiToken(String tokenString) {
        log.debug("Getting API token for '{}'", tokenString);
        // Returns the repository's match for the raw token string without checking any secret;
        // validateApiToken covers that.
        return apiTokenRepo.findByToken(tokenString);
    }

    @Override
    public boolean validateApiToken(String token, String secret) {
        log.debug("Validating API token '{}'", token);
        // Validation rests entirely on TokenFactory.validate with the token and secret; the
        // repository is not consulted here.
        return tokenFactory.validate(token, secret);
    }
}
