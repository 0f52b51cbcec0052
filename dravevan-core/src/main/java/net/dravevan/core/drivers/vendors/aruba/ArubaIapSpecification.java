/*
 * Builds one DeviceFamilySpecification for Aruba IAP devices when the class is initialised and
 * returns that same object from getInstance, so the backup and discovery drivers share it. It uses
 * the generic prompts and the generic enable and configure commands, and it declares no CLI
 * pagination.
 */
package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Specification singleton for Aruba IAP device
 *
 */

public final class ArubaIapSpecification {

    /**
     * Built once during class initialisation, so every getInstance call returns this same object.
     */
    private static final DeviceFamilySpecification instance = new ArubaIapSpecification().build();

    private DeviceFamilySpecification build() {
        // With CliPagingUsed.NO, no pagination regex or pagination remover is set here, unlike the
        // Wifi controller specification.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ARUBA_IAP)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
