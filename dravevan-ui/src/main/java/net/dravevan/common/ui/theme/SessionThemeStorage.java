package net.dravevan.common.ui.theme;

import com.vaadin.server.VaadinSession;

/**
 * Keeps the theme in the current Vaadin session, where it is read back when the session's next UI
 * is created.
 */
public class SessionThemeStorage implements ThemeStorage {

    private static final String THEME_ATTRIBUTE = SessionThemeStorage.class.getName() + ".theme";

    @Override
    public String getTheme() {
        return (String) VaadinSession.getCurrent().getAttribute(THEME_ATTRIBUTE);
    }

    @Override
    public void saveTheme(String theme) {
        VaadinSession.getCurrent().setAttribute(THEME_ATTRIBUTE, theme);
    }
}
