/*
 * Base type that pairs one menu with the single regex recognising it; each subclass passes its
 * pattern in.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

public abstract class MenuDefinition {

    private final Pattern menuPattern;

    public MenuDefinition(final Pattern menuPattern) {
        this.menuPattern = menuPattern;
    }

    public Pattern getMenuPattern() {
        return menuPattern;
    }
}
