package net.dravevan.common.ui.widget;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import java.io.Serializable;
import java.util.Objects;

import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.theme.ThemeChangedEvent;
import net.dravevan.common.ui.theme.ThemeController;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

/**
 * This widget displays two buttons for selecting light or dark theme.
 * Currently selected button is indicated by "selected" style.
 * <p>
 * To change the theme call method {@link #setTheme(String)}
 * which saves the new theme and applies it.
 */
public class DarkThemeSwitchWidget extends MHorizontalLayout implements EventListener<ThemeChangedEvent> {

    private final FButton lightBtn = new FButton("Light");
    private final FButton darkBtn = new FButton("Dark");

    private final ThemeController themeController;

    /**
     * The initial selection follows the controller's current theme name.
     */
    public DarkThemeSwitchWidget(ThemeController themeController) {
        this.themeController = themeController;
        withStyleName("dark-theme-switch");
        withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        lightBtn.withListener((Button.ClickListener & Serializable) event -> enableLightTheme());
        darkBtn.withListener((Button.ClickListener & Serializable) event -> enableDarkTheme());
        withHeight("30px");
        this.add(new MLabel("Theme: "));
        this.add(lightBtn);
        this.add(new SeparatorVertical());
        this.add(darkBtn);
        updateButtonSelection(themeController.getTheme());
    }

    private void enableLightTheme() {
        themeController.saveAndApplyTheme("light");
        // The selection is updated immediately, without waiting for a ThemeChangedEvent.
        selectLightButton();
    }

    private void enableDarkTheme() {
        themeController.saveAndApplyTheme("dark");
        selectDarkButton();
    }

    private void updateButtonSelection(String theme) {
        // Compared with the full name built for "dark". Any other value, including null, shows
        // Light as selected.
        boolean isDark = Objects.equals(theme, themeController.buildThemeName("dark"));
        if (isDark) {
            selectDarkButton();
        } else {
            selectLightButton();
        }
    }

    private void selectLightButton() {
        lightBtn.addStyleName("selected");
        darkBtn.removeStyleName("selected");
    }

    private void selectDarkButton() {
        darkBtn.addStyleName("selected");
        lightBtn.removeStyleName("selected");
    }

    /**
     * Programmatically change theme. Saves and applies the theme and updates
     * the button selection, unless the theme is already the current one.
     *
     * @param theme full theme name
     */
    public void setTheme(String theme) {
        String currentTheme = themeController.getTheme();
        // Full theme names are compared. A theme that is already current is neither saved nor
        // applied again.
        if (Objects.equals(currentTheme, theme)) {
            return;
        }
        // Any name other than the full dark name switches to light.
        boolean isDark = Objects.equals(theme, themeController.buildThemeName("dark"));
        if (isDark) {
            enableDarkTheme();
        } else {
            enableLightTheme();
        }
    }

    @Override
    public void onEvent(ThemeChangedEvent event) {
        updateButtonSelection(event.getTheme());
    }

}
