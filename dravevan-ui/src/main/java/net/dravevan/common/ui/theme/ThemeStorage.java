package net.dravevan.common.ui.theme;

/**
 * Place where a theme name is kept.
 */
public interface ThemeStorage {

    /**
     * @return stored theme name, or null when none is stored
     */
    String getTheme();

    void saveTheme(String theme);
}
