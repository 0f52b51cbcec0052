/*
 * Detects 3Com Baseline 29xx switches. Phase one looks for 3Com in the initial output. Phase two
 * sends summary and matches a Baseline Switch line to capture a model that starts with 29. The
 * result builder maps only models that pass MODEL_REGEX to _3COM_29XX, the single type that
 * _3comLockedSpecification accepts.
 */
package net.dravevan.core.drivers.vendors._3com;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class _3comLockedDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(_3comLockedDiscoveryDriver.class);
    private static final Pattern PHASE1_REGEX = Pattern.compile("3Com|3COM");
    /**
     * Anchored at the start, so the model must begin with 29 and two more digits; 2928-SFP passes,
     * 29A fails.
     */
    private static final Pattern MODEL_REGEX = Pattern.compile("^29\\d\\d");

    @Override
    protected Pattern phase1Regex() {
        return PHASE1_REGEX;
    }

    @Override
    protected String phase2Command() {
        return "summary";
    }

    @Override
    protected Matcher phase2Matcher() {
        // The group around Baseline has no quantifier, so Baseline is required; e.g. "3Com
        // Baseline Switch 2928-SFP Plus Software" captures "2928-SFP Plus".
        return Matchers.regexp("(?:3Com|3COM) (?:[Bb]aseline )[Ss]witch (29.+?) [Ss]oftware");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return _3comLockedSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor._3COM, null) {
            @Override
            public DeviceType discoveredType(String model) {
                if (MODEL_REGEX.matcher(model).find()) {
                    return DeviceType._3COM_29XX;
                }
                // A model that passes phase two but not MODEL_REGEX, such as 29A, fails discovery
                // here instead of getting a fallback type.
                throw new IllegalStateException("Unsupported 3COM device");
            }
        };
    }
}
