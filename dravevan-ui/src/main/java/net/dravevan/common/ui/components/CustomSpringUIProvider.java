/*
 * Spring UI provider that takes the theme for every new UI from the ThemeController passed at
 * construction, whatever the create event contains.
 */
package net.dravevan.common.ui.components;

import com.vaadin.server.UICreateEvent;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.server.SpringUIProvider;

import net.dravevan.common.ui.theme.ThemeController;

public class CustomSpringUIProvider extends SpringUIProvider {

    private ThemeController controller;

    CustomSpringUIProvider(VaadinSession vaadinSession, ThemeController themeStorage) {
        super(vaadinSession);
        controller = themeStorage;
    }

    @Override
    public String getTheme(UICreateEvent event) {
        return controller.getServletInitTheme();
    }

}
