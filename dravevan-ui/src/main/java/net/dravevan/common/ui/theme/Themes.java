/*
 * Bare theme name constants, without any application prefix.
 */
package net.dravevan.common.ui.theme;

public interface Themes {
    String LIGHT = "light";
    String DARK = "dark";
}
