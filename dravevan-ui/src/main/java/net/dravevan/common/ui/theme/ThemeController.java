/*
 * Resolves and applies prefixed UI themes, keeping the chosen theme in a database store and a
 * session store. Names are built as appPrefix-theme, so both stores hold full names. applyTheme
 * writes the session store and the current UI, and the getters fall back to the default theme when
 * a store holds null.
 */
package net.dravevan.common.ui.theme;

import com.vaadin.ui.UI;

import java.util.Objects;

public class ThemeController {

    private final ThemeStorage databaseStorage;
    private final ThemeStorage sessionStorage;
    private final String defaultTheme;
    private final String appPrefix;

    public ThemeController(String appPrefix, String defaultTheme, ThemeStorage databaseStorage, ThemeStorage sessionStorage) {
        this.appPrefix = appPrefix;
        // The default is prefixed once here, e.g. prefix app and default light give app-light.
        this.defaultTheme = buildThemeName(defaultTheme);
        this.databaseStorage = databaseStorage;
        this.sessionStorage = sessionStorage;
    }

    public void updateTheme() {
        String dbTheme = databaseStorage.getTheme();
        if (Objects.isNull(dbTheme)) {
            // A missing stored theme sets the default on the UI without recording it in the
            // session store.
            UI.getCurrent().setTheme(defaultTheme);
        } else {
            applyTheme(dbTheme);
        }
    }

    public String getTheme() {
        String dbTheme = databaseStorage.getTheme();
        if (Objects.isNull(dbTheme)) {
            return defaultTheme;
        } else {
            return dbTheme;
        }
    }

    /**
     * Expects an already prefixed name and a current UI.
     */
    void applyTheme(String themeName) {
        sessionStorage.saveTheme(themeName);
        UI.getCurrent().setTheme(themeName);
    }

    public void saveAndApplyTheme(String theme) {
        String themeName = buildThemeName(theme);
        databaseStorage.saveTheme(themeName);
        applyTheme(themeName);
    }

    public String getServletInitTheme() {
        String theme = sessionStorage.getTheme();
        if (Objects.nonNull(theme)) {
            return theme;
        }

        return defaultTheme;
    }

    public String buildThemeName(String theme) {
        return appPrefix + "-" + theme;
    }

    public String getDefaultTheme() {
        return defaultTheme;
    }

    public String getAppPrefix() {
        return appPrefix;
    }

}
