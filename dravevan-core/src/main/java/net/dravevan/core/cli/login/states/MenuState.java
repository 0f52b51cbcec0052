/*
 * Supplies the MENU_DETECTED state. Its detection patterns come from every menu definition in
 * MenuRegistry, collected once when the class loads and kept in a read-only set. AUTHENTICATED is
 * its only successor, and no resolver is supplied.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.menu.MenuRegistry;
import net.dravevan.core.cli.menu.registry.MenuDefinition;

/**
 * CLI login {@link State} indicating that device has returned a device menu for selection.
 */
public final class MenuState implements State {
    
    private static final Set<Pattern> MENU_PATTERNS;
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final Set<Pattern> menuSet = new HashSet<>();
        
        // Runs once when the class is initialised, so the registry must already hold its
        // definitions then; definitions registered later never reach MENU_PATTERNS.
        for (final MenuDefinition md : MenuRegistry.getInstance().getMenuDefinitions()) {
            // Pattern keeps Object identity equality, so only the same Pattern object from two
            // definitions collapses to one entry; equal regex text compiled twice stays as two.
            menuSet.add(md.getMenuPattern());
        }
        // Made read-only because stateDetectionRegex hands this single set to every caller.
        MENU_PATTERNS = Collections.unmodifiableSet(menuSet);
        
        // a detected menu is followed only by authentication
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.AUTHENTICATED);
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.MENU_DETECTED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        return MENU_PATTERNS;
    }
    
    @Override
    public StateResolver stateResolver() {
        return null;
    }
    
    /**
     * A single step should be sufficient.
     *
     * @return 1
     */
    @Override
    public int stepExecutionLimit() {
        return 1;
    }
    
    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
