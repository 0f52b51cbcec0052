/*
 * Singleton that holds the known interactive menu definitions. The single instance is built
 * eagerly in a static initializer, and its private constructor puts three pattern-bearing
 * definitions into a set.
 */
package net.dravevan.core.cli.menu;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.core.cli.menu.registry.MenuDefinition;
import net.dravevan.core.cli.menu.registry.Pfsense2xxMenu;
import net.dravevan.core.cli.menu.registry.ProcurveMainMenu;
import net.dravevan.core.cli.menu.registry.ProcurveStackSelectionMenu;

public final class MenuRegistry {

    private static final MenuRegistry instance;

    static {
        instance = new MenuRegistry();
    }

    private final Set<MenuDefinition> menuDefinitions;

    private MenuRegistry() {
        menuDefinitions = new HashSet<>();

        menuDefinitions.add(new Pfsense2xxMenu());
        menuDefinitions.add(new ProcurveMainMenu());
        menuDefinitions.add(new ProcurveStackSelectionMenu());
    }

    public static MenuRegistry getInstance() {
        return instance;
    }

    /**
     * Get the set of menu definitions in this registry.
     *
     * @return Set of {@link MenuDefinition}
     */
    public Set<MenuDefinition> getMenuDefinitions() {
        // This returns the live HashSet rather than a copy, so iteration order is unspecified and
        // any caller's changes are seen by all later callers.
        return menuDefinitions;
    }
}
