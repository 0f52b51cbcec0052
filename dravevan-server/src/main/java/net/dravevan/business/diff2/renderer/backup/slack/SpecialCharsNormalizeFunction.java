package net.dravevan.business.diff2.renderer.backup.slack;

import java.util.function.Function;

/**
 * Turns back the angle-bracket entities the diff library writes into compared lines, as the Slack diff is uploaded
 * as a plain-text file.
 */
enum SpecialCharsNormalizeFunction implements Function<String, String> {
    INSTANCE;

    @Override
    public String apply(String line) {
        return line.replace("&lt;", "<").replace("&gt;", ">");
    }
}
