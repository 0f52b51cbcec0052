package net.dravevan.core.cli.login.states;

import java.util.Comparator;

// STATE PRIORITIES
// 0 - highest priority, everything
// has a lower priority than this state
// 255 - lowest priority, everything
// has a higher priority than this state
public enum States {

    CONNECTED(0),
    /**
     * AUTHENTICATED and AUTH_FAILED share 255. List.sort is stable, so after sorting these two
     * keep the order in which they were added.
     */
    AUTHENTICATED(255),
    AUTH_FAILED(255),

    NO_DATA_RECEIVED(1),
    UNKNOWN_DATA_RECEIVED(1),
    INVALID_LOGIN_DETECTED(2),
    USERNAME_REQUIRED(3),
    PASSWORD_REQUIRED(3),
    ANY_KEY_REQUIRED(4),
    ENTER_REQUIRED(4),
    CHAR_REQUIRED(4),
    CTRL_PLUS_CHAR_REQUIRED(4),
    PASSWORD_CHANGE_QUERY(5),
    LICENSE_DISPLAY_QUERY(5),
    BANNER_DETECTED(6),
    MENU_DETECTED(7),
    PROMPT_DETECTED(8);

    private final int priority;

    States(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    private static final Comparator<States> comparator;

    public static Comparator<States> getComparator() {
        return comparator;
    }

    static {
        // Sorts by ascending number, so the highest priority comes first. For example, CONNECTED
        // (0) comes before PROMPT_DETECTED (8) and AUTHENTICATED (255).
        comparator = Comparator.comparingInt(States::getPriority);
    }
}
