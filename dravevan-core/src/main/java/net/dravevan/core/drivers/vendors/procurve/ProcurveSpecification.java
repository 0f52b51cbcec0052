/*
 * Describes the ProCurve device family, built once at class initialization and shared through
 * getInstance, including a menu handler that steers a session from the menu screens to the CLI
 * prompt. The handler inspects the text already received, answers the main menu with 5 and the
 * stack selection menu with Enter, and then waits for the prompt. Prompts and the enable and
 * configure commands are the generic ones, and paging is removed by deleting the full MORE prompt
 * text.
 */
package net.dravevan.core.drivers.vendors.procurve;

import java.util.regex.Pattern;

import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.menu.registry.ProcurveMainMenu;
import net.dravevan.core.cli.menu.registry.ProcurveStackSelectionMenu;
import net.dravevan.core.cli.prompt.SimplePromptRegexBuilder;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;

public final class ProcurveSpecification {

    private static final Logger log = LoggerFactory.getLogger(ProcurveSpecification.class);

    /**
     * The constructor runs the menuHandler field initializer before build is called, so the
     * handler is already set when it is passed to the builder.
     */
    private static final DeviceFamilySpecification instance = new ProcurveSpecification().build();

    // Gets past the main menu and the stack selection menu to reach the CLI prompt
    private DeviceFamilySpecification.MenuHandler menuHandler = (expect, menuData) -> {
        // instance is read only when the handler runs, after class initialization has assigned it.
        // The prompt pattern and both menu patterns are rebuilt on every call.
        Pattern prompt = Pattern.compile(
                SimplePromptRegexBuilder.builder()
                        .basePrompt(ProcurveSpecification.instance.getBasePrompt())
                        .enabledPrompt(ProcurveSpecification.instance.getEnabledPrompt())
                        .configurePrompt(ProcurveSpecification.instance.getConfigurePrompt())
                        .build().getFullPromptRegex());

        Pattern mainMenu = new ProcurveMainMenu().getMenuPattern();
        Pattern stackSelectionMenu = new ProcurveStackSelectionMenu().getMenuPattern();

        if (mainMenu.matcher(menuData).find()) {
            log.debug("Found menu, resolving it");
            expect.send("5");
            // anyOf reports results in argument order, so index 1 below is the stack selection
            // match and index 0 is the prompt.
            MultiResult r = expect.expect(Matchers.anyOf(new TailingRegexp(prompt),
                    Matchers.regexp(stackSelectionMenu)));

            if (r.getResults().get(1).isSuccessful()) {
                expect.sendLine();
                expect.expect(new TailingRegexp(prompt));
            }
        }

        // This test uses the original menuData, not the text read in the block above, so when
        // menuData holds both menus both blocks run one after the other.
        if (stackSelectionMenu.matcher(menuData).find()) {
            log.debug("Found stack selection, resolving it");
            expect.sendLine();
            // Here index 1 is the main menu, which is answered with 5 as in the first block before
            // waiting for the prompt.
            MultiResult r = expect.expect(Matchers.anyOf(new TailingRegexp(prompt), Matchers.regexp(mainMenu)));

            if (r.getResults().get(1).isSuccessful()) {
                log.debug("Found menu, resolving it");
                expect.send("5");
                expect.expect(new TailingRegexp(prompt));
            }
        }
    };

    private DeviceFamilySpecification build() {
        // The remover's regex has no special characters, so it matches the MORE prompt text
        // literally and replaces it with nothing.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ARUBA_PROCURVE)
                .compatibleDevice(DeviceType.HP_PROCURVE)
                .menuHandler(menuHandler)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("-- MORE --, next page: Space, next line: Enter, quit: Control-C")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
