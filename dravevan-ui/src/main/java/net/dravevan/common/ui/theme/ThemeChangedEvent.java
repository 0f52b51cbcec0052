package net.dravevan.common.ui.theme;

import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.BaseEvent;

/**
 * Published when a user's theme is saved; carries the stored (prefixed) theme name.
 */
public class ThemeChangedEvent<T extends UserInfo<T>> extends BaseEvent<T> {

    private final String theme;

    public ThemeChangedEvent(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }
}
