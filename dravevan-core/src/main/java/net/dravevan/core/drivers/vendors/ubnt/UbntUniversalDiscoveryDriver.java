/*
 * Identifies Ubiquiti airFiber, airMAX, ToughSwitch, UniFi AP and UniFi switch devices by
 * implementing CliDiscoveryDriver directly. initialDataAnalysis first scores the prompt and
 * banner. interactiveAnalysis then reads the live prompt to pick a type from the hostname and runs
 * up to three shell commands to read the model. Both must succeed before a discovered result is
 * returned, adding a fixed 20 to the earlier score.
 */
package net.dravevan.core.drivers.vendors.ubnt;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

public class UbntUniversalDiscoveryDriver implements CliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(UbntUniversalDiscoveryDriver.class);

    /**
     * PROMPT_VERSION_CHECK_REGEX spells out this pattern followed by UBNT_PROMPT_SUFFIX, so edit
     * the two together.
     */
    static final String UBNT_VERSION_REGEX = "\\.v\\d+?\\.\\d+?(?:\\.\\d+?){0,2}(?:-[Uu]\\d+?|-RC.*?|-beta.*?|-cpu.*?)?";
    static final String UBNT_PROMPT_SUFFIX = "# $";

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = UbntUniversalSpecification.getInstance();

    // (1) device hostname
    private static final Pattern PROMPT_REGEX = Pattern.compile(DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex());
    /**
     * Without MULTILINE, the trailing $ matches only at the end of the data or before a final line
     * break, so the version and '# ' must close the initial data, as in '...XM.v6.1.0# '.
     */
    private static final Pattern PROMPT_VERSION_CHECK_REGEX =
            Pattern.compile("\\.v\\d+?\\.\\d+?(?:\\.\\d+?){0,2}" +
                    "(?:-[Uu]\\d+?" +
                    "|-RC.*?" +
                    "|-beta.*?" +
                    "|-cpu.*?)?# $");
    private static final int P2_POTENTIAL = 20;

    @Override
    public AnalysisResult initialDataAnalysis(final String initialData) {
        // max potential: 50 + 20 (phase 2)

        int potenial = 0;

        // If no prompt is found, the device is ruled out at once with potential 0, before the
        // banner is checked.
        if (!PROMPT_REGEX.matcher(initialData).find()) {
            return AnalysisResult
                    .builder()
                    .potential(0)
                    .build();
        }

        potenial += 10;

        // 20 points if the prompt ends with a firmware version string
        if (PROMPT_VERSION_CHECK_REGEX.matcher(initialData).find()) {
            potenial += 20;
        }

        // Scoring example: data with a matching prompt, the airOS banner and an ending of
        // 'XM.v6.1.0# ' scores 10 + 20 + 20 = 50; a bare matching prompt scores 10.
        if (initialData.contains("Welcome to airOS")) {
            potenial += 20;
        }

        return AnalysisResult
                .builder()
                .potential(potenial)
                .build();
    }

    @Override
    public boolean serverIdentityCheck(final String identity) {
        return false;
    }

    /**
     * This family has no enable or configure mode, so these methods and the identity check all
     * answer false.
     */
    @Override
    public boolean requiresEnableMode() {
        return false;
    }

    @Override
    public boolean postEnableCheck(final String newPrompt) {
        return false;
    }

    @Override
    public boolean requiresConfigureMode() {
        return false;
    }

    @Override
    public boolean postConfigureCheck(final String newPrompt) {
        return false;
    }

    @Override
    public AnalysisResult interactiveAnalysis(final Expect expect,
                                              final UndiscoveredDeviceInfo device,
                                              final AnalysisResult previousAnalysis) {

        try {
            // An empty line makes the device print a fresh prompt, so the match is the current
            // prompt rather than earlier banner text.
            expect.sendLine();
            String prompt = expect.expect(new TailingRegexp(PROMPT_REGEX)).group();

            log.debug("Got device prompt on '{}'", device.getAddress());

            DeviceType type = getType(prompt);
            String model = getModel(expect);

            // A hostname with no known prefix, or no model from any command, ends discovery with
            // UNSUPPORTED_DEVICE and adds no potential.
            if (type == null || model == null) {
                return AnalysisResult
                        .builder()
                        .unexpectedError(ErrorLog.UNSUPPORTED_DEVICE)
                        .build();
            }

            return AnalysisResult
                    .builder()
                    .potential(previousAnalysis.getPotential() + P2_POTENTIAL)
                    .isDiscovered(true)
                    .vendor(DeviceVendor.UBIQUITI)
                    .type(type)
                    .model(model)
                    .build();

        } catch (IOException err) {
            return AnalysisResult
                    .builder()
                    .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                    .build();
        }
    }

    @Override
    public int maxInteractivePotential() {
        return P2_POTENTIAL;
    }

    private DeviceType getType(String prompt) {
        // Upper-casing lets the prefix tests below use capitals only; if PROMPT_REGEX finds no
        // hostname in the upper-cased text, the whole prompt is tested instead.
        prompt = prompt.toUpperCase();

        // extract the hostname from the prompt
        Matcher matcher = PROMPT_REGEX.matcher(prompt);
        if (matcher.find()) {
            prompt = matcher.group(1);
        }

        // Checks run in order and the first match wins: 'af5x-link' becomes 'AF5X-LINK' and gives
        // UBNT_AIRFIBER, '2XW-a' gives UBNT_AIRMAX, and a bare 'AF' matches nothing because .+
        // needs a further character.
        if (prompt.matches("^AF.+")) {
            return DeviceType.UBNT_AIRFIBER;
        }

        if (prompt.matches("^\\d?(?:X[MWC]|WA|TI).*")) {
            return DeviceType.UBNT_AIRMAX;
        }

        if (prompt.matches("^SW.+")) {
            return DeviceType.UBNT_TOUGHSWITCH;
        }

        if (prompt.matches("^BZ.+")) {
            return DeviceType.UBNT_UNIFI_AP;
        }

        if (prompt.matches("^US.+")) {
            return DeviceType.UBNT_UNIFI_SWITCH;
        }

        return null;
    }

    private String getModel(Expect expect) throws IOException {
        PagingHandler ph = PagingHandler
                .builder()
                .expect(expect)
                .promptRegex(PROMPT_REGEX.pattern())
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .pagingLimit(DEVICE_SPECIFICATION.getPagingLimit())
                .build();

        Result r;

        // version check (board.info)
        expect.sendLine("cat /etc/board.info | grep -i 'board.name'");

        // board.name=BULLET2HP
        r = ph.findInPagedOutput(Matchers.regexp("board.name[=:]\\h?(.+)"));

        if (r != null) {
            return r.group(1).trim();
        }

        // version check (mca-status)
        expect.sendLine("mca-status | grep -i 'platform'");

        // platform: WA-U6-Lws  <-- with mca-status
        r = ph.findInPagedOutput(Matchers.regexp("\"?platform\"?[=:] ?\"?(.+?)\"?(?:,.*|(?m)$(?-m))"));

        // The pattern also accepts quoted key-value output: '"platform":"ABC-1",...' stops at the
        // comma and gives 'ABC-1'.
        if (r != null) {
            return r.group(1).trim();
        }

        // version check (info)
        expect.sendLine("info | grep -i 'model'");

        // model: NS-5AC <-- with info
        r = ph.findInPagedOutput(Matchers.regexp("[Mm]odel:\\h+(.+)"));

        if (r != null) {
            return r.group(1).trim();
        }

        // Reached only when none of the three commands matched, which interactiveAnalysis reports
        // as an unsupported device.
        return null;
    }
}
