/*
 * Wizard step that gives the group stored under "group" in the shared context map to every group
 * service, then applies the IPv6 settings found for that group.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.schema.Group;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.service.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalInitialization extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(InternalInitialization.class);

    private final ServiceRegistry serviceRegistry;
    private final SystemSettingsRepository systemSettingsRepo;

    @Override
    public String getStepNameI18Key() {
        return "Initializing internal services";
    }

    @Override
    void doRun() throws StepException {
        // Depends on an earlier step in the same chain having put the group under "group", as
        // PopulatingDefaultData and ValidatingExistingData do.
        this.serviceRegistry.getGroupServices()
                .forEach(groupService -> groupService.setGroup((Group) getContext().get("group")));

        // Nothing here is caught, so any exception leaves doRun before setStepSucceed.
        this.systemSettingsRepo.findByGroup((Group) this.getContext().get("group"))
                .applyIpv6Settings();

        this.setStepSucceed();

        log.info("Internal initialization completed");
    }

    public InternalInitialization(ServiceRegistry serviceRegistry, SystemSettingsRepository systemSettingsRepo) {
        this.serviceRegistry = serviceRegistry;
        this.systemSettingsRepo = systemSettingsRepo;
    }

}
