/*
 * Serves the public JSON API under /api/v2. It reports health, reads schedules, devices and
 * backups, builds backup diffs, creates, updates and deletes devices, and queues discovery and
 * backup jobs. Every endpoint hands its work to the injected PublicRestService and turns the
 * returned entities into output DTOs through the private translate helpers. List endpoints pass
 * the incoming Pageable through normalize before querying, then wrap the results with a Paginator
 * built from the total count and the normalized page number and size. Device reads take an
 * optional attr array that parseGraphNodes maps to entity attribute names, and the device
 * translation includes associations only when Hibernate reports them as loaded.
 */
package net.dravevan.rest;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import net.dravevan.business.diff.legacy.LineGroup;
import net.dravevan.business.diff.legacy.LineGroupType;
import net.dravevan.business.diff.legacy.SimpleLine;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiffResult;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.rest.data.Credential;
import net.dravevan.rest.data.DeviceConnection;
import net.dravevan.rest.data.api.ApiError;
import net.dravevan.rest.data.api.BackupInfoOutDto;
import net.dravevan.rest.data.api.BackupMetadataOutDto;
import net.dravevan.rest.data.api.BackupOutDto;
import net.dravevan.rest.data.api.DeviceBackupResult;
import net.dravevan.rest.data.api.DeviceDiscoveryResult;
import net.dravevan.rest.data.api.DeviceInDto;
import net.dravevan.rest.data.api.DeviceOutDto;
import net.dravevan.rest.data.api.DeviceWithChangedBackupsOutDto;
import net.dravevan.rest.data.api.EntityListResponse;
import net.dravevan.rest.data.api.EntityResponse;
import net.dravevan.rest.data.api.Health;
import net.dravevan.rest.data.api.Paginator;
import net.dravevan.rest.data.api.ScheduleOutDto;
import net.dravevan.rest.data.api.SuccessResponse;
import net.dravevan.rest.data.api.diff.BackupDiffOutDto;
import net.dravevan.rest.data.api.diff.DeviceInfoOutDto;
import net.dravevan.rest.data.api.diff.LineGroupOutDto;
import net.dravevan.rest.data.api.diff.LineOutDto;
import net.dravevan.rest.exc.ApiException;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.state.State;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.unsorted.ErrorCode;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Stateless apart from the read-only alias table and the injected service. Responses are declared
 * as both plain JSON and JSON with a UTF-8 charset, so either Accept header matches. Service
 * failures become either a returned ApiError response or a thrown ApiException, and each handler
 * chooses the status from the exception type and error code.
 */
@RestController
@RequestMapping(path = RestControllerV2.API_BASE_PATH, produces = {MediaType.APPLICATION_JSON_VALUE, "application/json;charset=UTF-8"})
public class RestControllerV2 {

    private static final Logger log = LoggerFactory.getLogger(RestControllerV2.class);

    // Public constant that the class-level RequestMapping reads, so every handler path below is
    // relative to it.
    public static final String API_BASE_PATH = "/api/v2";

    // Maps an entity attribute name to the aliases a client may send in the attr parameter. It is
    // filled once in the static block and afterwards only read, by parseGraphNodes.
    // LinkedMultiValueMap keeps insertion order, so keys are visited in the order they are added
    // below.
    private static final MultiValueMap<String, String> DEVICE_GRAPH_ATTR_NODE_MAPPING = new LinkedMultiValueMap<>();

    // <DRAVEVAN Entity attribute name>, <LIST OF ACCEPTED PUBLIC API NAMES>
    static {
        // Any of the three aliases s, sch or schedule selects the schedule association. For
        // example, attr=sch yields the node set {"schedule"}.
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "s");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "sch");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "schedule");
        // The connection aliases c, conn and connections all select deviceConnections. Aliases are
        // compared by exact, case-sensitive equality, so "Conn" matches nothing.
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "c");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "conn");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "connections");
    }

    // Receives every data access and job request. It is final and is set once by the constructor
    // at the end of the class.
    private final PublicRestService publicRestService;

    // Converts the service's current state object into one of three public statuses. The
    // instanceof checks are false for null, so an absent state falls through to ERROR.
    @GetMapping(path = "/health")
    public EntityResponse<Health> getHealth() {
        log.debug("Getting health status");

        // The state is read once per request, and only its runtime class matters here.
        State currentState = this.publicRestService.getDravevanState();
        Health.Status status;

        if (currentState instanceof OkState) {
            status = Health.Status.OK;
        } else if (currentState instanceof LicensingOfflineState){
            status = Health.Status.LICENSING_UNREACHABLE;
        } else {
            status = Health.Status.ERROR;
        }

        log.trace("Returning health status: {}", status);
        return EntityResponse.<Health>builder().data(new Health(status)).build();
    }


    // Reads a single schedule by id. The @Min(0) constraint admits zero, so the accepted range is
    // 0 and up. A missing schedule gives a 404 ApiError body rather than an exception, and a found
    // one is wrapped in EntityResponse with status 200.
    @GetMapping(path = "/schedules/{scheduleId}")
    public ResponseEntity<?> getSchedules(@Valid @NotNull(message = "Device id must be specified")
                                          @Min(value = 0, message = "Device id must be a positive digit value")
                                          @PathVariable Long scheduleId) {
        log.debug("Getting schedule {}", scheduleId);

        Schedule schedule = this.publicRestService.getSchedule(scheduleId);
        // The service signals absence with null here instead of throwing, which is why no try
        // block is needed.
        if (schedule == null) {
            log.warn("Schedule not found");
            return notFound(String.format("Schedule with id %d not found", scheduleId));
        }

        log.trace("Returning schedule {}", scheduleId);
        return ResponseEntity.ok(EntityResponse.builder().data(translate(schedule)).build());
    }

    // Lists schedules one page at a time. The read-only transaction covers both the query and the
    // mapping to DTOs below, so translate runs while the persistence session is still open.
    @GetMapping(path = "/schedules")
    @Transactional(readOnly = true)
    public ResponseEntity<?> getSchedules(Pageable pageable) {
        log.debug("Getting schedules {}", pageable);

        // Reassigning the normalized value matters because the Paginator below reports these
        // numbers. For example, a request for size=500 yields at most 50 schedules and reports a
        // page size of 50.
        pageable = normalize(pageable);

        Page<Schedule> schedulePage = this.publicRestService.getSchedules(pageable);
        // Page.map converts each entity before getContent extracts the list, so only DTOs leave
        // this method.
        List<ScheduleOutDto> schedules = schedulePage.map(this::translate).getContent();

        log.trace("Returning {} schedules", schedules.size());
        return ResponseEntity.ok(EntityListResponse.<ScheduleOutDto>builder()
                                                   .data(schedules)
                                                   .paginator(new Paginator(schedulePage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
                                                   .build());
    }

    // Reads one device by id. The attr tokens decide which associations the service loads, and
    // through those which nested parts appear in the output.
    @GetMapping(path = "/devices/{deviceId}")
    public ResponseEntity<?> getDevices(@Valid @NotNull(message = "Device id must be specified")
                                        @Min(value = 0, message = "Device id must be a positive digit value")
                                        @PathVariable Long deviceId,
                                        @RequestParam(name = "attr", required = false) String[] attr) {

        log.debug("Getting device by id {}, attr {}", deviceId, attr);

        // Unknown tokens are dropped silently. For example, attr=c&attr=foo becomes
        // {"deviceConnections"}.
        Collection<String> attrNodes = parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        Device device = this.publicRestService.getDeviceById(deviceId, attrNodes);

        // A null device is reported as 404 with the id in the message. Other failures from the
        // service are not caught here.
        if (device == null) {
            log.warn("Device not found");
            return notFound(String.format("Device with id %d not found", deviceId));
        }

        log.trace("Returning device {}", device);
        return ResponseEntity.ok(EntityResponse.builder().data(translate(device)).build());
    }

    // Returns the list wrapper directly instead of a ResponseEntity, so a successful call gets the
    // default 200 status.
    @GetMapping(path = "/devices")
    public EntityListResponse<DeviceOutDto> getDevices(@RequestParam(name = "attr", required = false) String[] attr,
                                                       Pageable pageable) {

        log.debug("Getting devices, attr {}, {}", pageable, attr);

        pageable = normalize(pageable);
        // Normalization and attr parsing are independent, and both must finish before the service
        // query.
        Collection<String> attrNodes = parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        Page<Device> page = this.publicRestService.getDevices(attrNodes, pageable);
        List<DeviceOutDto> devices = page.map(this::translate).getContent();

        log.trace("Returning {} devices", devices.size());

        return EntityListResponse.<DeviceOutDto>builder()
                                 .data(devices)
                                 .paginator(new Paginator(page.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
                                 .build();
    }

    @GetMapping(path = "/devices/findByAddress/{address:.+}")
    public ResponseEntity<?> getDeviceByAddress(@PathVariable String address,
                                                @RequestParam(name = "attr", required = false) String[] attr) {

        log.info("Getting device with address '{}'", address);

        Collection<String> attrNodes = parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        Device device = this.publicRestService.getDeviceByAddress(address, attrNodes);

        if (Objects.isNull(device)) {
            log.warn("Device not found");
            return notFound(String.format("Device with address %s not found", address));
        }
        log.info("Returning device {}", device);
        return ResponseEntity.ok(EntityResponse.builder().data(translate(device)).build());
    }

    // Searches devices by description, one page at a time, with the same attr handling and the
    // same dot-preserving path pattern. How the description is matched is left to the service.
    @GetMapping(path = "/devices/findByDescription/{description:.+}")
    public EntityListResponse<DeviceOutDto> getDeviceByDescription(@PathVariable String description,
                                                                   @RequestParam(name = "attr", required = false) String[] attr,
                                                                   Pageable pageable) {

        log.info("Getting devices with description '{}'", description);

        pageable = normalize(pageable);

        Collection<String> attrNodes = parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);
        Page<Device> page = this.publicRestService.getDevicesByDescription(description, attrNodes, pageable);
        List<DeviceOutDto> devices = page.map(this::translate).getContent();

        log.trace("Returning '{}' devices", devices.size());
        return EntityListResponse.<DeviceOutDto>builder()
                                 .data(devices)
                                 .paginator(new Paginator(page.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
                                 .build();
    }

    // Lists devices whose backups changed within a time window. Both bounds are epoch seconds, and
    // the default value 0 means unbounded.
    @GetMapping(path = "/devices/findByChangedBackup")
    public EntityListResponse<DeviceWithChangedBackupsOutDto> getDevicesWithChangedBackups(
            @RequestParam(name = "since", required = false, defaultValue = "0") Long since,
            @RequestParam(name = "until", required = false, defaultValue = "0") Long until,
            Pageable pageable) {
        log.info("Getting devices with changed backups since: {} until {}", since, until);

        // A non-positive since becomes 0, meaning from the epoch. For example, since=-5 becomes 0.
        since = since <= 0 ? 0 : since;
        // A non-positive or omitted until becomes the current epoch second. If since lies in the
        // future and until is omitted, the check below therefore rejects the request.
        until = until <= 0 ? Instant.now().getEpochSecond() : until;

        // Runs after the defaults are applied. For example, since=100 and until=50 gives 400,
        // while since=100 with until omitted passes whenever now is past 100.
        if (until < since) {
            throw new ApiException(HttpStatus.BAD_REQUEST, "'until' must not be less then 'since'");
        }

        pageable = normalize(pageable);

        Page<Device> devicePage = this.publicRestService.findDevicesWithChangedBackup(since, until, pageable);
        // The output per device includes whatever backups the service attached to
        // device.getBackups(). This method does no filtering by the window itself.
        List<DeviceWithChangedBackupsOutDto> devicesOutDto = devicePage.map(this::translateDeviceWithBackup).getContent();

        log.trace("Returning {} devices", devicePage.getSize());

        return EntityListResponse.<DeviceWithChangedBackupsOutDto>builder()
                                 .data(devicesOutDto)
                                 .paginator(new Paginator(devicePage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
                                 .build();

    }

    // Compares two backups identified by the origId and revId query parameters. Both are required
    // and must be 0 or greater.
    @GetMapping(path = "/backups/diff")
    public ResponseEntity<?> getBackupDiff(@Valid @NotNull(message = "Original backup id must be specified")
                                               @Min(value = 0, message = "Original backup id must be a positive digit value")
                                               @RequestParam(name = "origId") Long origBackupId,
                                           @Valid @NotNull(message = "Revised backup id must be specified")
                                               @Min(value = 0, message = "Revised backup id must be a positive digit value")
                                               @RequestParam(name = "revId") Long revisedBackupId) {

        log.debug("Getting backup diff for original backup id {}, revised backup id {}", origBackupId, revisedBackupId);

        DiffResult diffResult;
        try {
            // Every ServiceException from the diff, whatever its cause, is reported as 404 with
            // the service's message.
            diffResult = this.publicRestService.diff(origBackupId, revisedBackupId);
        } catch (ServiceException e) {
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        log.trace("Returning diff result");

        return ResponseEntity.ok(EntityResponse.builder().data(translate(diffResult)).build());
    }

    // Creates a device from a validated JSON body. On success it answers 201 with the bare
    // DeviceOutDto, which is not wrapped in EntityResponse.
    @PostMapping(path = "/devices", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> createDevice(@Valid @RequestBody DeviceInDto deviceInDto) throws ApiException {
        log.info("Creating device {}", deviceInDto);

        Device newDevice;
        try {
            // Exceptions map as follows: NotFoundException gives 404, a ServiceException carrying
            // LICENSING_UNREACHABLE gives 503, any other ServiceException gives a 422 ApiError,
            // and a data integrity violation gives a 422 ApiError. Anything else gives 500.
            newDevice = this.publicRestService.addDevice(deviceInDto);
        } catch (NotFoundException e) {
            log.warn("Failed to create device: {}", e.getMessage());
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to create device: {}", e.getMessage());
            // The licensing error code is checked before the generic 422, so an unreachable
            // licensing server is reported as a temporary 503 rather than as a client error.
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Failed to contact licensing server");
            }
            return unprocessableEntity(e.getMessage());
        } catch (DataIntegrityViolationException e) {
            // The root cause is written only to the log, and the client receives a fixed message.
            // The DataIntegrityViolationException catch has to stay above the general Exception
            // catch, or it would be unreachable.
            log.warn("Failed to create device {}", e.getMostSpecificCause().getMessage());
            return unprocessableEntity("Failed to create device due to data integrity violation");
        } catch (Exception e) {
            log.warn("Failed to create device {}", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        log.debug("Returning new device {}", newDevice);
        return ResponseEntity.status(HttpStatus.CREATED).body(translate(newDevice));
    }

    // Partially updates a device. It applies the same exception-to-status mapping as createDevice
    // but answers 200 with the bare DTO.
    @PatchMapping(path = "/devices/{deviceId}", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> updateDevice(@Valid @NotNull(message = "Device id must be specified")
                                              @Min(value = 0, message = "Device id must be a positive digit value")
                                              @PathVariable Long deviceId,
                                          @Valid @RequestBody DeviceInDto deviceInDto) throws ApiException {
        log.info("Updating device {}", deviceInDto);

        Device updatedDevice;

        // The id from the path overwrites any id in the body, so the path alone decides which
        // device is updated.
        deviceInDto.setId(deviceId);

        try {
            updatedDevice = this.publicRestService.updateDevice(deviceInDto);
        } catch (NotFoundException e) {
            log.warn("Failed to update device: {}", e.getMessage());
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to update device: {}", e.getMessage());
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Licensing connection failed");
            }
            return unprocessableEntity(e.getMessage());
        } catch (DataIntegrityViolationException e) {
            log.warn("Failed to update device {}", e.getMostSpecificCause().getMessage());
            return unprocessableEntity("Failed to update device due to data integrity violation");
        } catch (Exception e) {
            log.warn("Failed to update device {}", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        log.debug("Device updated {}", updatedDevice);
        return ResponseEntity.ok(translate(updatedDevice));
    }

    // Deletes a device and answers with an EntityResponse holding a SuccessResponse. There is no
    // dedicated integrity-violation branch here, so such a failure reaches the general catch and
    // becomes 500.
    @DeleteMapping(path = "/devices/{deviceId}")
    public ResponseEntity<?> deleteDevice(@Valid @NotNull(message = "Device id must be specified")
                                          @Min(value = 0, message = "Device id must be a positive digit value")
                                          @PathVariable Long deviceId) throws ApiException {
        log.info("Deleting device {}", deviceId);

        try {
            this.publicRestService.deleteDevice(deviceId);
        } catch (NotFoundException e) {
            log.warn("Failed to delete device: {}", e.getMessage());
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to delete device: {}", e.getMessage());
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Licensing connection failed");
            }
            return unprocessableEntity(e.getMessage());
        } catch (Exception e) {
            log.warn("Failed to delete device {}", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        log.debug("Device has been deleted");
        return ResponseEntity.ok(EntityResponse.builder().data(new SuccessResponse()).build());
    }

    // Lists one device's backups, one page at a time. An unknown device arrives as
    // NotFoundException and becomes 404. Other exceptions are not caught here.
    @GetMapping(path = "/devices/{deviceId}/backups")
    public ResponseEntity<?> getAllDeviceBackups(@Valid @NotNull(message = "Device id must be specified")
                                                     @Min(value = 0, message = "Device id must be a positive digit value")
                                                     @PathVariable Long deviceId,
                                                 Pageable pageable) {

        log.debug("Getting backups for device with id {}, {}", deviceId, pageable);

        pageable = normalize(pageable);

        Page<Backup> devicePage;
        try {
            devicePage = this.publicRestService.findAllBackupsByDeviceId(deviceId, pageable);
        } catch (NotFoundException e) {
            log.warn("Device not found");
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        List<BackupOutDto> backups = devicePage.map(this::translate).getContent();

        log.trace("Returning {} backups", backups.size());

        return ResponseEntity.ok(EntityListResponse.<BackupOutDto>builder()
                                                   .data(backups)
                                                   .paginator(new Paginator(devicePage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
                                                   .build());

    }

    // Returns the newest backup of one device. An unknown device gives 404, while a known device
    // with no backups gives 200 with data set to null, so the two cases stay distinct.
    @GetMapping(path = "devices/{deviceId}/backups/latest")
    public ResponseEntity<?> getDeviceLatestBackup(@Valid @NotNull(message = "Device id must be specified")
                                                   @Min(value = 0, message = "Device id must be a positive digit value")
                                                   @PathVariable Long deviceId) {
        log.debug("Getting latest backup for device with id {}", deviceId);

        Backup backup;
        try {
            backup = this.publicRestService.findLatestDeviceBackup(deviceId);
        } catch (NotFoundException e) {
            log.warn("Device not found");
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        // A null backup here means the device exists but has no backups. The NotFoundException
        // branch above already handles a missing device.
        if (backup == null) {
            log.info("Returning empty backup, device has no backups");
            return ResponseEntity.ok(EntityResponse.builder().data(null).build());
        }

        log.trace("Returning backup");
        return ResponseEntity.ok(EntityResponse.builder().data(translate(backup)).build());
    }

    // Returns the latest backup for each requested device, or for all devices when no id is given.
    // Each entry carries the owning device's id and address.
    @GetMapping(path = "/devices/backups/latest")
    public ResponseEntity<?> getDevicesLatestBackups(@RequestParam(name = "id", required = false) Long[] ids,
                                                     Pageable pageable) {
        log.debug("Getting latest backups for device ids {}, {}", ids == null ? "ALL" : ArrayUtils.toString(ids),
                  pageable);

        pageable = normalize(pageable);

        Page<Backup> backupPage;

        // The id variant is chosen whenever the array holds at least one element, even if parseIds
        // then discards them all. For example, id=-1 yields an empty collection that is still
        // passed to the id-based query.
        if (ArrayUtils.isNotEmpty(ids)) {
            // Duplicates, nulls and negative ids are removed. For example, id=3&id=3&id=-1 becomes
            // {3}.
            Collection<Long> requestedDeviceIds = parseIds(ids);

            try {
                backupPage = this.publicRestService.findLatestDevicesBackups(requestedDeviceIds, pageable);
            } catch (NotFoundException e) {
                log.warn("Some of devices not found. {}", e.getMessage());
                return notFound(e.getMessage());
            }
        } else {
            // No ids, or an empty array, selects the variant that covers every device.
            backupPage = this.publicRestService.findLatestDevicesBackups(pageable);
        }

        log.trace("Returning {} backups", backupPage.getNumberOfElements());
        // translateWithMetadata reads each backup's device association while building the list.
        return ResponseEntity.ok(EntityListResponse.<BackupMetadataOutDto>builder()
                                                   .data(backupPage.map(this::translateWithMetadata).getContent())
                                                   .paginator(new Paginator(backupPage.getTotalElements(),
                                                                            pageable.getPageNumber(),
                                                                            pageable.getPageSize()))
                                                   .build());
    }

    // Queues discovery for the given device ids and answers 202 Accepted. The counts come from the
    // service summary: accepted is the sent count, refused is the duplicity count, plus the number
    // of unmanaged devices.
    @PatchMapping("/jobs/discovery")
    public ResponseEntity<?> runDiscovery(@RequestParam(name = "id", required = false) Long[] ids) throws ApiException {
        log.info("Running discovery on device {}", ArrayUtils.toString(ids));
        DiscoveryBatchRequestSummary discoveryBatchRequestSummary;
        try {
            // When the id parameter is absent, parseIds turns it into an empty list, and
            // discoverNow decides what an empty list means. Unknown devices give a 404 ApiError,
            // and other service failures give 422.
            discoveryBatchRequestSummary = this.publicRestService.discoverNow(parseIds(ids));
        } catch (NotFoundException e) {
            log.warn("Some of devices not found. {}", e.getMessage());
            return notFound(e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed top run discovery: {}", e.getMessage());
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Discovery request submitted {}", discoveryBatchRequestSummary);

        return ResponseEntity.status(HttpStatus.ACCEPTED).body(
                EntityResponse.builder()
                              .data(DeviceDiscoveryResult.builder()
                                                         .accepted(discoveryBatchRequestSummary.getSent())
                                                         .refused(discoveryBatchRequestSummary.getDuplicityCount())
                                                         .unManaged(discoveryBatchRequestSummary.getUnManaged()).build()).build());
    }

    // Queues discovery for the devices the service considers undiscovered. It takes no input and
    // reports the same three counts as runDiscovery.
    @PatchMapping(path = "/jobs/discovery/undiscovered")
    public ResponseEntity<?> runDiscoveryOnUndiscoveredDevices() throws ApiException {
        log.info("Running discovery on un-discovered devices");
        DiscoveryBatchRequestSummary discoveryBatchRequestSummary;
        try {
            discoveryBatchRequestSummary = this.publicRestService.discoverUnDiscovered();
        } catch (ServiceException e) {
            log.warn("Failed top run discovery: {}", e.getMessage());
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Discovery request submitted {}", discoveryBatchRequestSummary);

        return ResponseEntity.status(HttpStatus.ACCEPTED)
                             .body(EntityResponse.builder()
                                                 .data(DeviceDiscoveryResult.builder()
                                                                            .accepted(discoveryBatchRequestSummary.getSent())
                                                                            .refused(discoveryBatchRequestSummary.getDuplicityCount())
                                                                            .unManaged(discoveryBatchRequestSummary.getUnManaged()).build()).build());
    }

    // Queues backups for the given device ids. It reports the same counts as discovery plus
    // sentForDiscovery, which is taken from the service summary. Unknown devices give 404, and
    // other service failures give 422.
    @PatchMapping("/jobs/backup")
    public ResponseEntity<?> runBackup(@RequestParam(name = "id", required = false) Long[] ids) throws ApiException {
        log.info("Running backup on device {}", ArrayUtils.toString(ids));
        BackupBatchRequestSummary backupBatchRequestSummary;

        try {
            backupBatchRequestSummary = this.publicRestService.backupNow(parseIds(ids));
        } catch (NotFoundException e) {
            log.warn("Some of devices not found. {}", e.getMessage());
            return notFound(e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed top run discovery: {}", e.getMessage());
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Discovery request submitted {}", backupBatchRequestSummary);

        return ResponseEntity.status(HttpStatus.ACCEPTED).body(
                EntityResponse.builder()
                              .data(DeviceBackupResult.builder()
                                                      .accepted(backupBatchRequestSummary.getSent())
                                                      .refused(backupBatchRequestSummary.getDuplicityCount())
                                                      .sentForDiscovery(backupBatchRequestSummary.getSentForDiscovery())
                                                      .unManaged(backupBatchRequestSummary.getUnManaged()).build()).build());
    }

    // Builds a 404 response whose ApiError body carries the same status. It is used where a
    // handler returns an error instead of throwing ApiException.
    private ResponseEntity<ApiError> notFound(String message) {
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiError(HttpStatus.NOT_FOUND, message));
    }

    // Builds a 422 response in the same way, carrying the message the caller supplies.
    private ResponseEntity<ApiError> unprocessableEntity(String message) {
        return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).body(new ApiError(HttpStatus.UNPROCESSABLE_ENTITY, message));
    }

    // Turns the raw id array into a duplicate-free collection of ids that are 0 or greater. The
    // result is a set, so the original order is not preserved.
    private static Collection<Long> parseIds(Long[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            // A null or empty array gives an immutable empty list, so callers never receive null.
            return Collections.emptyList();
        }

        // Nulls are filtered before the comparison, because unboxing a null Long in id >= 0 would
        // throw. For example, [5, null, -2, 5, 0] becomes {0, 5}.
        return Arrays.stream(ids).filter(Objects::nonNull).filter(id -> id >= 0).collect(Collectors.toSet());
    }

    // Resolves client aliases into the entity attribute names listed in the mapping. The result
    // can contain only keys of the mapping, so a client can never name an arbitrary association.
    private Collection<String> parseGraphNodes(String[] nodes, MultiValueMap<String, String> allowedAttributeMapping) {
        //try to avoid unnecessary instance creations
        final Collection<String> graphNodes;
        // A null or empty array skips the matching entirely and gives an immutable empty set.
        if (!Objects.isNull(nodes) && nodes.length != 0) {
            final List<String> rawNodeList = Arrays.asList(nodes);
            final Set<String> matchedNodeSet = new HashSet<>(rawNodeList.size() + 1);

            // Each entity attribute is added once if any of its aliases occurs in the request. For
            // example, attr=["conn", "S"] adds only "deviceConnections", because "S" is not an
            // exact match for "s".
            allowedAttributeMapping.forEach((graphAttributeName, attrNameVariantList) -> {
                if (CollectionUtils.containsAny(rawNodeList, attrNameVariantList)) {
                    matchedNodeSet.add(graphAttributeName);
                }
            });

            // Wrapped as unmodifiable so the service cannot alter the parsed set.
            graphNodes = Collections.unmodifiableCollection(matchedNodeSet);
        } else {
            graphNodes = Collections.emptySet();
        }

        return graphNodes;
    }

    // Keeps paging within bounds: page numbers of 0 or more, and page sizes from 1 to 50. The
    // original Pageable is reused only when it is already in range and has no sort.
    private Pageable normalize(Pageable pageable) {
        // A non-null sort alone is enough to force a rebuild. The rebuilt PageRequest carries no
        // sort, so any client sort order is dropped.
        if (pageable.getPageSize() > 0 && pageable.getPageSize() <= 50
                && pageable.getPageNumber() >= 0 && pageable.getSort() == null) {
            return pageable;
        }
        // Out-of-range values are reset rather than clamped. For example, page=-1 and size=100
        // becomes page 0 and size 50, and size=0 also becomes 50.
        return new PageRequest(pageable.getPageNumber() >= 0 ? pageable.getPageNumber() : 0,
                               pageable.getPageSize() > 0 && pageable.getPageSize() <= 50 ? pageable.getPageSize() : 50);
    }

    // Copies the schedule's id, creation time, cron expression and name into the output DTO. It is
    // also used for the nested schedule of a device.
    private ScheduleOutDto translate(Schedule schedule) {
        return ScheduleOutDto.builder()
                             .id(schedule.getId())
                             .createTime(schedule.getCreateTime())
                             .cronExpression(schedule.getCronExpression())
                             .name(schedule.getName()).build();
    }

    // Builds the full device DTO. Associations are included only when loaded, so what a client
    // asks for through attr decides the shape of the output.
    private DeviceOutDto translate(Device device) {
        DeviceOutDto.DeviceOutDtoBuilder devBuilder = DeviceOutDto.builder()
                                                                  .id(device.getId())
                                                                  .createTime(device.getCreateTime())
                                                                  .address(device.getAddress())
                                                                  .description(device.getDescription())
                                                                  .model(device.getModel());

        // Hibernate.isInitialized is false for a proxy that has not been loaded, so connections
        // that were not requested are skipped instead of being fetched. An empty collection adds
        // no connection entries.
        if (Objects.nonNull(device.getDeviceConnections()) && Hibernate.isInitialized(device.getDeviceConnections())
                && !device.getDeviceConnections().isEmpty()) {
            // Connections are grouped by connector type, giving one output connection per type.
            Map<ConnectorType, DeviceConnection.DeviceConnectionBuilder> connectorBuilderMapping = new HashMap<>();

            for (net.dravevan.schema.DeviceConnection deviceConnection : device.getDeviceConnections()) {
                // Looks up the builder already created for this connection's connector type, if
                // any.
                DeviceConnection.DeviceConnectionBuilder connectorBuilder = connectorBuilderMapping.get(deviceConnection.getConnectorConfig().getType());

                // Only the first connection seen for a type sets that type's port and enable
                // password. Later connections of the same type contribute only their credential.
                if (Objects.isNull(connectorBuilder)) {
                    connectorBuilder = DeviceConnection.builder().type(deviceConnection.getConnectorConfig().getType().toString())
                                                       .port(deviceConnection.getPort().getPort());

                    // The enable password is included only when present and already loaded.
                    if (Objects.nonNull(deviceConnection.getEnablePassword()) && Hibernate.isInitialized(deviceConnection.getEnablePassword())) {
                        connectorBuilder.enablePassword(deviceConnection.getEnablePassword().getPassword());
                    }

                    // Stores the new builder under its type so later connections of the same type
                    // reuse it.
                    connectorBuilderMapping.put(deviceConnection.getConnectorConfig().getType(), connectorBuilder);
                }
                // Each connection's credential is passed to the builder for its type. The
                // credential fields are copied one by one from the device credential.
                connectorBuilder.credential(Credential.builder()
                                                      .id(deviceConnection.getDeviceCredential().getId())
                                                      .username(deviceConnection.getDeviceCredential().getUsername())
                                                      .password(deviceConnection.getDeviceCredential().getPassword())
                                                      .sshKey(deviceConnection.getDeviceCredential().getSshKey())
                                                      .description(deviceConnection.getDeviceCredential().getDescription()).build());
            }

            // Connections are emitted in HashMap order, so their order across types is not fixed.
            for (DeviceConnection.DeviceConnectionBuilder connectorBuilder : connectorBuilderMapping.values()) {
                devBuilder.connection(connectorBuilder.build());
            }
        }

        if (Objects.nonNull(device.getVendor())) {
            // A vendor of UNKNOWN is written as null, and a null vendor leaves the field unset.
            // Either way the client sees no vendor value.
            devBuilder.vendor(device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString());
        }

        if (Objects.nonNull(device.getType())) {
            // The device type follows the same rule: UNKNOWN becomes null, and null leaves the
            // field unset.
            devBuilder.type(device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString());
        }

        // The schedule is nested only when it was loaded, for example when the request included
        // attr=s.
        if (Objects.nonNull(device.getSchedule()) && Hibernate.isInitialized(device.getSchedule())) {
            devBuilder.schedule(translate(device.getSchedule()));
        }

        return devBuilder.build();
    }

    // Maps a backup: validSince is the creation time, validUntil is the last time the backup was
    // still valid, and the type is given as its string form, together with the bytes value.
    private BackupOutDto translate(Backup backup) {
        return BackupOutDto.builder()
                           .id(backup.getId()).validSince(backup.getCreateTime())
                           .validUntil(backup.getLastValidTime())
                           .type(backup.getType().toString())
                           .bytes(backup.getBytesBackup()).build();
    }

    // Wraps the backup DTO with the owning device's id and address. Reading these goes through the
    // backup's device association.
    private BackupMetadataOutDto translateWithMetadata(Backup backup) {
        final BackupOutDto bod = translate(backup);

        return BackupMetadataOutDto.builder()
                                   .deviceId(backup.getDevice().getId())
                                   .address(backup.getDevice().getAddress())
                                   .backup(bod)
                                   .build();
    }

    // Builds a device summary with its backups. Connections and schedule are left out, and each
    // backup is reduced to its id and validity window, with no bytes value.
    private DeviceWithChangedBackupsOutDto translateDeviceWithBackup(Device device) {
        DeviceWithChangedBackupsOutDto.DeviceWithChangedBackupsOutDtoBuilder builder = DeviceWithChangedBackupsOutDto.builder();

        builder.id(device.getId())
               .createTime(device.getCreateTime())
               .address(device.getAddress())
               .description(device.getDescription())
               .model(device.getModel());

        if (Objects.nonNull(device.getVendor())) {
            builder.vendor(device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString());
        }

        if (Objects.nonNull(device.getType())) {
            builder.type(device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString());
        }

        // Reads device.getBackups() without a loaded-state check, so the collection is accessed
        // whether or not it was fetched beforehand.
        device.getBackups().forEach(backup -> builder.backup(BackupInfoOutDto.builder()
                                                                             .id(backup.getId())
                                                                             .validSince(backup.getCreateTime())
                                                                             .validUntil(backup.getLastValidTime()).build()));

        return builder.build();
    }

    // Converts a diff into its output form: a summary of the original and the revised device, then
    // one output group per line group in the order they appear.
    private BackupDiffOutDto translate(DiffResult diffResult) {
        BackupDiffOutDto.BackupDiffOutDtoBuilder builder = BackupDiffOutDto.builder();
        builder.origDeviceInfo(translateDevice(diffResult.getOrigDevice()))
               .revDeviceInfo(translateDevice(diffResult.getRevDevice()));

        // The line groups come from the DiffResult's inner diff result.
        for (LineGroup lg : diffResult.getDiffResult().getLineGroups()) {
            LineGroupOutDto.LineGroupOutDtoBuilder lgBuilder = LineGroupOutDto.builder();
            lgBuilder.type(lg.getType());
            // INSERTED groups carry no original lines, so that side is skipped. Every other type
            // copies its original lines with their number and text.
            if (!LineGroupType.INSERTED.equals(lg.getType())) {
                for (SimpleLine line : lg.getOriginalLines()) {
                    lgBuilder.originalLine(LineOutDto.builder().number(line.getNumber()).text(line.getText()).build());
                }
            }
            // DELETED groups carry no revised lines, so that side is skipped. Any other type,
            // INSERTED included, copies its revised lines.
            if (!LineGroupType.DELETED.equals(lg.getType())) {
                for (SimpleLine line : lg.getRevisedLines()) {
                    lgBuilder.revisedLine(LineOutDto.builder().number(line.getNumber()).text(line.getText()).build());
                }
            }
            builder.lineGroup(lgBuilder.build());
        }

        return builder.build();
    }

    // Builds the device summary used in diff output. It holds only the scalar fields, with the
    // same UNKNOWN-to-null rule for vendor and type.
    private DeviceInfoOutDto translateDevice(Device device) {
        DeviceInfoOutDto.DeviceInfoOutDtoBuilder builder = DeviceInfoOutDto.builder();
        builder.id(device.getId())
               .createTime(device.getCreateTime())
               .address(device.getAddress())
               .description(device.getDescription())
               .model(device.getModel());

        if (Objects.nonNull(device.getVendor())) {
            builder.vendor(device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString());
        }

        if (Objects.nonNull(device.getType())) {
            builder.type(device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString());
        }

        return builder.build();
    }

    // The only constructor, through which Spring supplies the service when it creates the
    // controller.
    public RestControllerV2(PublicRestService publicRestService) {
        this.publicRestService = publicRestService;
    }
}
