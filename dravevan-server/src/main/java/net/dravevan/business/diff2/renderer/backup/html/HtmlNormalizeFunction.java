package net.dravevan.business.diff2.renderer.backup.html;

import java.util.function.Function;

/**
 * Escapes a line for HTML output before diffing: angle brackets become entities and a tab becomes four spaces, the
 * same as the diff library does to lines it compares itself.
 */
public enum HtmlNormalizeFunction implements Function<String, String> {
    INSTANCE;

    @Override
    public String apply(String line) {
        return line.replace("<", "&lt;").replace(">", "&gt;").replace("\t", "    ");
    }
}
