/*
 * Mutable holder for a configured default theme name, with a plain getter and setter.
 */
package net.dravevan.common.ui.theme;

public class ThemeProperties {

    private String defaultTheme;

    public String getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(String defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

}
