/*
 * Matches numbered option lines containing an "8) Shell" entry, ending with an "Enter an option:"
 * line.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

public final class Pfsense2xxMenu extends MenuDefinition {

    public Pfsense2xxMenu() {
        super(Pattern.compile("(?ims)^ ?+\\d\\) .+?(?:pfsense.+?8\\) Shell|8\\) Shell.+?pfsense).+?^Enter an option: ?(?-m)$"));
    }
}
