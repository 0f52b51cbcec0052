/*
 * Bootstrap step that reconciles the license key in the external properties file with the key on
 * the group in the database, then validates the resulting key through the licensing client. A
 * missing file key is filled in from the database. A file key that differs publishes a
 * PropertyLicenseKeyChangedEvent and stops bootstrap with PROP_FILE_LICENSE_KEY_EQUALITY.
 * Licensing errors are turned into StepExceptions.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.schema.Group;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

@RequiredArgsConstructor
public class LicenseKeyValidation extends Step {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyValidation.class);

    private final ApplicationContext appContext;
    private final FileSystemProperties fileSystemProperties;
    private final LicensingClient licensingClient;
    private final GroupRepository groupRepo;

    @Override
    public String getStepNameI18Key() {
        return "Validating license key";
    }

    @Override
    public void run() throws StepException {
        log.info("Validating license key");

        String propertyLicenseKey = this.fileSystemProperties.getLicenseKey();

        // The group is reloaded by the id of the context's "group" entry. The license key compared
        // below therefore comes from the repository, not from the instance an earlier step put in
        // the context.
        net.dravevan.schema.Group group = this.groupRepo.findOne(((net.dravevan.schema.Group) getContext().get("group")).getId());

        // With no key in the properties file, the database key is written to the file and then
        // validated, so both sources agree afterwards. For example, if the file has no key and the
        // database holds K, K is saved and then K is validated.
        if (propertyLicenseKey == null) {
            try {
                this.fileSystemProperties.saveLicenseKey(group.getLicenseKey());
                propertyLicenseKey = group.getLicenseKey();
            } catch (PropertiesException e) {
                log.error("Failed to validate license key. Failed to save license key from the database into external properties file.");
                setStepFailed(ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);

                throw new StepException("Failed to validate license key. Failed to save license key from the database into external properties file", null, getErrorCode());
            }
        } else if (!propertyLicenseKey.equals(group.getLicenseKey())) {
            //the key from the properties file is different than the one in DB. Fire the event so the dravevan user has to decide which one to use

            this.appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, propertyLicenseKey));

            log.error("License key stored in the external properties file does not equal to the key stored in the database. You need to confirm or discard this change it.");
            throw new StepException("License key stored in the external properties file does not equal to the keystored in the database. You need to confirm or discard this change it.", null, ErrorCode.PROP_FILE_LICENSE_KEY_EQUALITY);
        }

        try {
            this.licensingClient.validateLicenseKey(propertyLicenseKey, true);
        } catch (LicensingException ex) {
            // Each listed code fails the step with the exception and rethrows a StepException with
            // the same message and code; the cases differ only in what they log. Any other code
            // becomes an IllegalStateException, and the step is not marked failed.
            switch (ex.getErrorCode()) {
                case REQUEST_DATA_MALFORMED:
                case RESPONSE_DATA_MALFORMED:
                case LICENSING_SERVER_ERROR:
                case LICENSE_USAGE_EXCEEDED:
                case LICENSING_UNREACHABLE:
                    log.error("Failed to validate license key. Reason = '{}'", ex.getMessage());
                    setStepFailed(ex);

                    throw new StepException(ex.getMessage(), ex, ex.getErrorCode());
                case INVALID_LICENSE_KEY:
                    // This text is only logged. The StepException still carries the licensing
                    // exception's own message.
                    final String errorMessage = "License key is invalid, please visit portal.licensing.example to fix this issue.";
                    log.error("Failed to validate license key. '{}'", errorMessage);
                    setStepFailed(ex);

                    throw new StepException(ex.getMessage(), ex, ex.getErrorCode());
                case LICENSING_SSL_FAILURE:
                    log.error("Failed to establish SSL connection to the licensing server due to JVM SSL sub-system error '{}'", ex.getMessage());
                    setStepFailed(ex);

                    throw new StepException(ex.getMessage(), ex, ex.getErrorCode());
                default:
                    throw new IllegalStateException("Unhandled licensing error", ex); //this should never happen
            }
        }

        setStepSucceed();
    }

}
