package net.dravevan.core.drivers.definitions;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import net.sf.expectit.Expect;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Class representing the specifications of a single device family.
 */
public final class DeviceFamilySpecification {

    // compatible devices
    @NonNull
    @Getter
    private final Set<DeviceType> compatibleDeviceTypes;

    // login handling
    @Getter
    private final MenuHandler menuHandler;
    @NonNull
    @Getter
    private final PromptDefinition basePrompt;

    // mode switching
    @Getter
    private final boolean supportsEnableMode;
    @Getter
    private final DeviceEnableCommand enableCommand;
    @Getter
    private final PromptDefinition enabledPrompt;
    @Getter
    private final ModeSwitchHook preEnableSwitchHook;
    @Getter
    private final ModeSwitchHook postEnableSwitchHook;
    @Getter
    private final PromptDefinition modePrompt;
    @Getter
    private final boolean supportsConfigureMode;
    @Getter
    private final DeviceConfigureCommand configureCommand;
    @Getter
    private final PromptDefinition configurePrompt;
    @Getter
    private final ModeSwitchHook preConfigureSwitchHook;
    @Getter
    private final ModeSwitchHook postConfigureSwitchHook;

    // trait gathering
    @Getter
    @NonNull
    private final CliPagingUsed usesPagination;
    @Getter
    private final PagingDetectionHook pagingDetectionHook;

    // output formatting
    @Getter
    private final CliPagingSuffix outputPagingSuffix;
    @Getter
    private final Pattern paginationRegex;
    @Getter
    private final Pattern extraPaginationTerminationRegex;
    @Getter
    private final String nextPageCommand;
    @Getter
    private final PaginationRemover paginationRemover;
    @Getter
    private final Integer pagingLimit;

    /**
     * Lombok generates the builder from this constructor. Device types are added one at a time
     * with compatibleDevice(...).
     */
    @Builder
    private DeviceFamilySpecification(@Singular(value = "compatibleDevice") Set<DeviceType> compatibleDevices, MenuHandler menuHandler, PromptDefinition basePrompt, PromptDefinition modePrompt,
                                     boolean supportsEnableMode, DeviceEnableCommand enableCommand, PromptDefinition enabledPrompt, ModeSwitchHook preEnableSwitchHook,
                                     ModeSwitchHook postEnableSwitchHook, boolean supportsConfigureMode, DeviceConfigureCommand configureCommand,
                                     PromptDefinition configurePrompt, ModeSwitchHook preConfigureSwitchHook, ModeSwitchHook postConfigureSwitchHook,
                                     CliPagingUsed usesPagination, PagingDetectionHook pagingDetectionHook, CliPagingSuffix outputPagingSuffix,
                                     Pattern paginationRegex, Pattern extraPaginationTerminationRegex, String nextPageCommand, PaginationRemover paginationRemover,
                                     Integer pagingLimit) {
        // A family must match at least one device type. A null or empty set is rejected, and like
        // the other checks here it throws without a message.
        if (compatibleDevices == null || compatibleDevices.isEmpty()) {
            throw new IllegalArgumentException();
        }

        this.compatibleDeviceTypes = compatibleDevices;

        this.menuHandler = menuHandler;

        this.basePrompt = basePrompt;
        // The base prompt is always required, since every family needs a prompt to recognise after
        // login.
        if (this.basePrompt == null) {
            throw new IllegalArgumentException();
        }

        this.supportsEnableMode = supportsEnableMode;
        // Enabling enable mode makes the command and the expected prompt mandatory. The pre- and
        // post-switch hooks stay optional either way.
        if (this.supportsEnableMode && (enableCommand == null || enabledPrompt == null)) {
            throw new IllegalArgumentException();
        }
        this.enableCommand = enableCommand;
        this.enabledPrompt = enabledPrompt;
        this.preEnableSwitchHook = preEnableSwitchHook;
        this.postEnableSwitchHook = postEnableSwitchHook;

        // The mode prompt is stored without validation and may be null.
        this.modePrompt = modePrompt;

        this.supportsConfigureMode = supportsConfigureMode;
        // Same rule as enable mode: configure mode needs both a command and a prompt. Its hooks
        // may be null.
        if (this.supportsConfigureMode && (configureCommand == null || configurePrompt == null)) {
            throw new IllegalArgumentException();
        }
        this.configureCommand = configureCommand;
        this.configurePrompt = configurePrompt;
        this.preConfigureSwitchHook = preConfigureSwitchHook;
        this.postConfigureSwitchHook = postConfigureSwitchHook;

        this.usesPagination = usesPagination;
        // YES and MUST_BE_DISCOVERED both require a pagination regex and a pagination remover,
        // because output from such a family may carry paging prompts to detect and strip. Any
        // other value skips this check, so both may then be null.
        if ((this.usesPagination == CliPagingUsed.YES || this.usesPagination == CliPagingUsed.MUST_BE_DISCOVERED) &&
                (paginationRegex == null || paginationRemover == null)) {
            throw new IllegalArgumentException();
        }

        // A family whose paging must be discovered has to supply the detection hook. Without it,
        // pagingDetectionHook() would throw at runtime instead of failing here at build time.
        if (this.usesPagination == CliPagingUsed.MUST_BE_DISCOVERED && pagingDetectionHook == null) {
            throw new IllegalArgumentException();
        }
        this.pagingDetectionHook = pagingDetectionHook;

        // These formatting values are stored unchecked. Only paginationRegex and paginationRemover
        // are guaranteed non-null, and only when pagination is YES or MUST_BE_DISCOVERED.
        this.outputPagingSuffix = outputPagingSuffix;
        this.paginationRegex = paginationRegex;
        this.extraPaginationTerminationRegex = extraPaginationTerminationRegex;
        this.nextPageCommand = nextPageCommand;
        this.paginationRemover = paginationRemover;
        this.pagingLimit = pagingLimit;
    }

    /**
     * Method for invoking device specific logic for traversing a login menu (if available).
     *
     * @param expect   {@link Expect} for command invocation
     * @param menuData data passed to the menu handler for resolving the menu
     * @throws IOException if any invocation fails
     */
    public final void resolveLoginMenu(Expect expect, String menuData) throws IOException {
        // A null handler means the family has no login menu, so this call does nothing.
        if (menuHandler != null) {
            menuHandler.resolveMenu(expect, menuData);
        }
    }

    /**
     * Invokes the paging detection hook, responsible for discovering the CLI paging trait for the given device family.
     *
     * @param expect              {@link Expect} for command invocation
     * @param fullPromptRegex      prompt regex to use for identifying the menu prompt - used for determining the paging support
     * @param discoveredDeviceInfo the {@link DiscoveredDeviceInfo} reference for storing information about the device
     * @return result of the paging detection hook
     * @throws IOException if any invocation fails
     */
    public final boolean pagingDetectionHook(Expect expect, String fullPromptRegex, DiscoveredDeviceInfo discoveredDeviceInfo) throws IOException {
        if (pagingDetectionHook != null) {
            return pagingDetectionHook.run(expect, fullPromptRegex, discoveredDeviceInfo);
        } else {
            // A hook is only guaranteed when usesPagination is MUST_BE_DISCOVERED. Callers for
            // other families must not reach this method, or it throws.
            throw new IllegalStateException("This method should always be overridden by the extending class");
        }
    }

    /**
     * Optional hook for device specific commands before entering enable mode.
     *
     * @param expect    {@link Expect} for command invocation
     * @param fullPromptRegex prompt regex to use for reading data
     * @param deviceInfo reference to a device trait storage object
     * @throws IOException if any invocation fails
     */
    public final void preEnableSwitchHook(Expect expect, String fullPromptRegex, ModeSwitchDeviceInfo deviceInfo) throws IOException {
        // A null hook turns this into a no-op. The same holds for the other three mode switch
        // hooks.
        if (preEnableSwitchHook != null) {
            preEnableSwitchHook.run(expect, fullPromptRegex, deviceInfo);
        }
    }

    /**
     * Optional hook for device specific commands after entering enable mode.
     *
     * @param expect    {@link Expect} for command invocation
     * @param fullPromptRegex prompt regex to use for reading data
     * @param deviceInfo reference to a device trait storage object
     * @throws IOException if any invocation fails
     */
    public final void postEnableSwitchHook(Expect expect, String fullPromptRegex, ModeSwitchDeviceInfo deviceInfo) throws IOException {
        if (postEnableSwitchHook != null) {
            postEnableSwitchHook.run(expect, fullPromptRegex, deviceInfo);
        }
    }

    /**
     * Optional hook for device specific commands before entering configure mode.
     *
     * @param expect    {@link Expect} for command invocation
     * @param fullPromptRegex prompt regex to use for reading data
     * @param deviceInfo reference to a device trait storage object
     * @throws IOException if any invocation fails
     */
    public final void preConfigureSwitchHook(Expect expect, String fullPromptRegex, ModeSwitchDeviceInfo deviceInfo) throws IOException {
        if (preConfigureSwitchHook != null) {
            preConfigureSwitchHook.run(expect, fullPromptRegex, deviceInfo);
        }
    }

    /**
     * Optional hook for device specific commands after entering configure mode.
     *
     * @param expect    {@link Expect} for command invocation
     * @param fullPromptRegex prompt regex to use for reading data
     * @param deviceInfo reference to a device trait storage object
     * @throws IOException if any invocation fails
     */
    public final void postConfigureSwitchHook(Expect expect, String fullPromptRegex, ModeSwitchDeviceInfo deviceInfo) throws IOException {
        if (postConfigureSwitchHook != null) {
            postConfigureSwitchHook.run(expect, fullPromptRegex, deviceInfo);
        }
    }

    /**
     * Functional interface responsible for traversing the login menus of specific device families
     */
    @FunctionalInterface
    public interface MenuHandler {
        /**
         * Called only when a handler is set. It receives the raw menuData passed to
         * resolveLoginMenu.
         */
        void resolveMenu(Expect expect, String menuData) throws IOException;
    }

    /**
     * Functional interface for identifying paging trait support of the device families
     */
    @FunctionalInterface
    public interface PagingDetectionHook {
        /**
         * The returned boolean is passed unchanged to the caller of pagingDetectionHook().
         */
        boolean run(Expect expect, String fullPromptRegex, DiscoveredDeviceInfo discoveredDeviceInfo) throws IOException;
    }

    /**
     * Functional interface for invoking device specific operations while moving across the modes.
     */
    @FunctionalInterface
    public interface ModeSwitchHook {
        /**
         * Shared by all four mode switch points. deviceInfo lets the hook record traits it finds
         * while switching.
         */
        void run(Expect expect, String fullPromptRegex, ModeSwitchDeviceInfo deviceInfo) throws IOException;
    }
}
