/*
 * Matches text containing "Menu", an item 5 naming Command Line or CLI, and a
 * select-then-press-enter instruction.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

public final class ProcurveMainMenu extends MenuDefinition {

    public ProcurveMainMenu() {
        super(Pattern.compile("(?is)Menu.+(?-s)5.+(?:Command Line|CLI)(?s).+(?-s)select menu item.+press.+enter"));
    }
}
