/*
 * Template for the SmartOS-style Ruckus device specifications. build assembles the generic base,
 * enable, mode and configure prompts, the Ruckus SmartOS enable and configure commands, and no
 * pagination, while each subclass provides its compatible device types through
 * getCompatibleDevices.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.Set;

import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

abstract class RuckusSmartosSpecification {
    /**
     * Calls the abstract getCompatibleDevices, so the subclass must be able to answer when build
     * runs; the subclasses return a constant set, which lets them call build from a static
     * initializer.
     */
    protected DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevices(getCompatibleDevices())
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.RUCKUS_SMARTOS)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.RUCKUS_SMARTOS)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    /**
     * The result goes to compatibleDevices, so one family can list several device types.
     */
    protected abstract Set<DeviceType> getCompatibleDevices();
}
