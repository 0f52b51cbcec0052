/*
 * Matches a case-insensitive "Enter switch number to connect" query at the end of the received
 * text.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

public final class ProcurveStackSelectionMenu extends MenuDefinition {

    public ProcurveStackSelectionMenu() {
        super(Pattern.compile("(?i)Enter switch number to connect.*: ?$"));
    }
}
