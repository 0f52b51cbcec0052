/*
 * Runs one text backup of a device over a CLI connector. It picks the driver registered for the
 * request's device type, checks that the port is reachable, and logs in. The driver then pulls the
 * configuration, the session is closed, and the text is cleaned and returned as UTF-8 bytes.
 * Failures during reachability, login, retrieval and stripping are reported as an ErrorLog on the
 * response. An unsupported device type, and an unknown connector type at the reachability step,
 * are thrown instead. The connector and the driver map are fixed at construction and shared by all
 * calls.
 */
package net.dravevan.core.service.backup;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.login.CliLoginStateMachine;
import net.dravevan.core.cli.login.results.CliLoginResult;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.definitions.CliDeviceFamilySpecificationHolder;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnectionErrorResolver;
import net.dravevan.core.service.cli.CliConnector;
import net.dravevan.core.util.backup.DeviceBackupRequest;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

public class CliBackupServiceImpl implements BackupService {

    private static final Logger log = LoggerFactory.getLogger(CliBackupServiceImpl.class);

    private final DravevanCoreProperties coreProperties;
    private final CliConnector connector;
    private final Map<DeviceType, CliBackupDriver> drivers;


    public CliBackupServiceImpl(DravevanCoreProperties coreProperties, CliConnector connector, Set<CliBackupDriver> drivers) {
        this.coreProperties = coreProperties;
        log.debug("Initializing CLI backup service");

        Map<DeviceType, CliBackupDriver> driverMap = new HashMap<>(drivers.size());

        for (CliBackupDriver driver : drivers) {
            log.debug("Acquiring driver '{}' for, {}", driver.getClass().getSimpleName(), connector.getType());

            for (DeviceType dt : driver.getCompatibleDeviceTypes()) {
                log.trace("Driver '{}' registered to backup '{}' over {}", driver.getClass().getSimpleName(), dt.toString(), connector.getType());

                // If two drivers list the same device type, the later put wins, and which one
                // comes later depends on the Set's iteration order.
                driverMap.put(dt, driver);
            }
        }

        this.connector = connector;
        this.drivers = driverMap;
    }

    @Override
    public ConnectorType getType() {
        return this.connector.getType();
    }

    @Override
    public BackupResponse backup(DeviceBackupRequest request) {
        log.debug("Starting backup for {}", request);

        // get driver for device type
        CliBackupDriver backupDriver = this.drivers.get(request.getDeviceType());

        // An unsupported type is thrown rather than returned as an ErrorLog, so the caller gets an
        // exception before any connection is attempted.
        if (backupDriver == null) {
            throw new IllegalArgumentException("Device type '" + request.getDeviceType() +
                    "' not supported by any " + this.connector.getType() + " backup drivers");
        }

        log.debug("Using driver '{}' for '{}'", backupDriver.getClass().getSimpleName(), request.getAddress());

        // basic result builder
        BackupResponse.BackupResponseBuilder result = BackupResponse.builder()
                .id(request.getId())
                .address(request.getAddress())
                .backupType(BackupType.TEXT);

        String address = request.getAddress();
        int timeout = this.coreProperties.getConnectTimeout();
        int expectTimeout = this.coreProperties.getCliExpectTimeout();
        // The driver's budget is the expect timeout plus the maximum backup time. For example,
        // 10000 + 60000 gives 70000 for those property values.
        int backupTimeout = expectTimeout + this.coreProperties.getMaxBackupTimeout();
        PortDto port = request.getPort();

        // check service reachability
        log.debug("Checking {} availability on {}", connector.getType(), address);

        // The probe uses the connect timeout. On failure no session is opened, and the response
        // carries only the id, address, TEXT type and an error chosen by connector type.
        if (!this.connector.isServiceAvailable(address, port.getPortNumber(), timeout)) {
            log.debug("{} not available on {}:{}", this.connector.getType(), address, port.getPortNumber());

            switch (this.connector.getType()) {
                case SSH:
                    result.errorLog(ErrorLog.SSH_UNAVAILABLE);
                    break;
                case TELNET:
                    result.errorLog(ErrorLog.TELNET_UNAVAILABLE);
                    break;
                default:
                    log.error("Unknown connector type for a CLI connection");
                    throw new RuntimeException("Unknown connector type for a CLI connection");
            }

            return result.build();
        }

        // get credentials
        Credential dc = request.getCredential();

        // For DeviceVendor.MIKROTIK with MKT_ROUTEROS, '+ct' is appended to the username. dc then
        // carries the changed name into the login, the device info built below and the log lines.
        if (request.getDeviceVendor() == DeviceVendor.MIKROTIK && request.getDeviceType() == DeviceType.MKT_ROUTEROS) {
            dc.setUsername(dc.getUsername() + "+ct");
        }

        // open a connection
        log.debug("Opening {} session to '{}'", this.connector.getType(), address);
        CliConnection connection = null;

        String initialData = null;
        ErrorLog loginError = null;

        try {
            // The inter-connection delay runs before every connect. An interrupt during the sleep
            // is caught below like any other connect error.
            Thread.sleep(this.coreProperties.getInterConnectionDelay());
            connection = connector.connect(
                    address,
                    port.getPortNumber(),
                    dc,
                    timeout,
                    expectTimeout,
                    request.getAppendable());
            // Login runs on the connection's Expect stream. On success, the text captured during
            // login is handed to the driver as initialData.
            CliLoginStateMachine loginHandler = new CliLoginStateMachine(
                    connection.getExpect(),
                    coreProperties.getCliExpectTimeout(),
                    address,
                    port.getPortNumber(),
                    dc.getUsername(),
                    dc.getPassword());

            CliLoginResult loginResult = loginHandler.login();

            if (loginResult.isLoginSuccessful()) {
                initialData = loginResult.getLoginData();
            } else {
                // A refused login maps to the credentials-refused error of the connector type. The
                // default throw sits inside the try, so the catch below turns it into an error log
                // instead of letting it leave the method.
                switch (this.getType()) {
                    case SSH:
                        loginError = ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED;
                        break;
                    case TELNET:
                        loginError = ErrorLog.TELNET_KNOWN_CREDENTIALS_REFUSED;
                        break;
                    default:
                        log.error("Unknown connector type for a CLI connection");
                        throw new RuntimeException("Unknown connector type for a CLI connection");
                }
            }
        } catch (Exception e) {
            // Any exception from the delay, the connect or the login is mapped to an ErrorLog from
            // the connector type and the exception.
            loginError = CliConnectionErrorResolver.resolveError(this.connector.getType(), e);
        }

        if (loginError != null) {
            // connect may have thrown before assigning, so disconnect is called only when a
            // connection exists.
            if (connection != null) {
                this.connector.disconnect(connection);
            }

            result.errorLog(loginError);
            return result.build();
        }

        // acquire device specification
        DeviceFamilySpecification deviceSpecification = CliDeviceFamilySpecificationHolder.getInstance().getDeviceSpecificationOf(request.getDeviceType());

        // Each backup gets a new random request id. The enable password comes from the request,
        // not from the credential.
        DiscoveredDeviceInfo device = DiscoveredDeviceInfo.builder()
                .requestId(UUID.randomUUID().toString())
                .address(address)
                .type(request.getDeviceType())
                .username(dc.getUsername())
                .password(dc.getPassword())
                .enablePassword(request.getEnablePassword())
                .build();

        // invoke backup
        log.debug("Calling backup driver '{}' for device '{}'", backupDriver.getClass().getSimpleName(), address);

        // The driver works on the logged-in session with the extended timeout and the login text.
        // The session is closed right after the driver returns, before any check of the result.
        TextBackupResult backup = backupDriver.backup(
                connection.getExpect(),
                backupTimeout,
                device,
                initialData);

        // close opened session
        this.connector.disconnect(connection);

        // inspect result
        if (backup == null) {
            // A null result carries no reason, so it becomes the unspecified error. This branch
            // must stay first because the later branches dereference backup.
            log.debug("Unable to download backup from {}:{} with {}", address, port.getPortNumber(), dc.getUsername());
            result.errorLog(ErrorLog.UNSPECIFIED_BACKUP_ERROR);
            return result.build();
        } else if (backup.getUnexpectedError() != null) {
            log.debug("Unable to download backup from {}:{} with {} - {}",
                    address,
                    port.getPortNumber(),
                    dc.getUsername(),
                    backup.getUnexpectedError());
            result.errorLog(backup.getUnexpectedError());
            return result.build();
        } else if (backup.getBackup()
                .trim()
                .isEmpty()) {
            // Whitespace-only output counts as empty, so a backup of only spaces and newlines
            // fails here instead of returning blank bytes.
            log.warn("Backup downloaded from {}:{} was empty, failing job", address, port.getPortNumber());
            result.errorLog(ErrorLog.RETRIEVED_BACKUP_EMPTY);
            return result.build();
        }

        log.debug("Backup downloaded from {}:{} with {}", address, port.getPortNumber(), dc.getUsername());

        // get backup - text
        String backupText = backup.getBackup();
        log.trace("Backup length from {}:{} - {}", address, port.getPortNumber(), backupText.length());

        // <editor-fold defaultstate="collapsed" desc="Default Dravevan Core formatting">
        // formatter - basic formatting for all devices - removal of non-printable characters, line endings normalization, pagination remover
        backupText = CliOutputFormatter.stripNonprintableCharacters(backupText);
        log.trace("Running line normalization on backup from {}:{}", address, port.getPortNumber());
        backupText = CliOutputFormatter.normalizeLineEndings(backupText);
        backupText = CliOutputFormatter.trimBeginningEmptyLines(backupText);

        // Pagination is removed for YES and MUST_BE_DISCOVERED families. It runs after line
        // endings have been normalized and leading empty lines trimmed, so remover patterns see
        // the normalized text.
        if (deviceSpecification.getUsesPagination() == CliPagingUsed.YES
                || deviceSpecification.getUsesPagination() == CliPagingUsed.MUST_BE_DISCOVERED) {

            backupText = deviceSpecification.getPaginationRemover().removePagination(backupText);
        }

        backupText = CliOutputFormatter.trimTailingWhitespace(backupText);
        backupText = CliOutputFormatter.deduplicateLineTermination(backupText);
        // </editor-fold>

        // backup formatter
        backupText = backupDriver.formatBackup(backupText, device);
        // The driver's formatting may leave doubled line terminations or empty lines, for example
        // where a header line is replaced with an empty string, so both cleanups run again after
        // it.
        backupText = CliOutputFormatter.deduplicateLineTermination(backupText);
        backupText = CliOutputFormatter.trimEmptyLines(backupText);

        // sanitize data, if requested
        if (request.getStripSensitiveData()) {
            // Stripping runs last, on fully formatted text. If the driver cannot strip, the whole
            // backup fails with the stripping error and no text is returned.
            try {
                log.trace("Stripping sensitive data from backup of '{}'", address);
                backupText = backupDriver.stripSensitiveData(backupText);
            } catch (UnsupportedSensitiveDataStrippingException e) {
                log.warn("Backup of '{}' failed, sensitive data stripping not supported", address);
                result.errorLog(ErrorLog.SENSITIVE_DATA_STRIPPING_ERROR);
                return result.build();
            }
        }

        log.trace("Backup formatted length from {}:{} - {}", address, port.getPortNumber(), backupText.length());


        // The final text is stored as UTF-8 bytes next to the id, address and TEXT type set at the
        // start.
        result.backup(backupText.getBytes(StandardCharsets.UTF_8));

        return result.build();
    }
}
