package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.data.crypto.StringCryptor;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setting the encryption key using the {@link StringCryptor} class. Data stored
 * to the database is encrypted using the provided database encryption key.
 */
public class SettingEncryptionKey extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(SettingEncryptionKey.class);

    @Override
    public String getStepNameI18Key() {
        return "Configuring the data encryption service";
    }

    @Override
    void doRun() throws StepException {
        log.info("Configuring cryptor with database encryption key");

        // This is a static call, so the password is process-wide state rather than tied to this
        // wizard instance. Nothing here is caught.
        StringCryptor.setEncryptionPassword(this.getDataStorage()
                .getDatabaseConfig()
                .getEncryptionKey());

        this.setStepSucceed();
    }

}
