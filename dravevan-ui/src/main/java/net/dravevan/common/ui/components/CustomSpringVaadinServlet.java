package net.dravevan.common.ui.components;

import com.vaadin.server.SessionInitListener;
import com.vaadin.server.UIProvider;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.server.SpringUIProvider;
import com.vaadin.spring.server.SpringVaadinServlet;

import java.util.ArrayList;

import javax.servlet.ServletException;

import net.dravevan.common.ui.theme.ThemeController;

/**
 * Spring Vaadin servlet whose sessions create their UIs through {@link CustomSpringUIProvider}, so
 * every new UI starts with the theme the {@link ThemeController} reports.
 */
public class CustomSpringVaadinServlet extends SpringVaadinServlet {

    private final ThemeController themeController;

    public CustomSpringVaadinServlet(ThemeController themeController) {
        this.themeController = themeController;
    }

    @Override
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();

        // Listeners run in the order they were added, so this one swaps the SpringUIProvider that
        // the parent's listener has just added to the session.
        getService().addSessionInitListener((SessionInitListener) event -> {
            VaadinSession session = event.getSession();
            for (UIProvider provider : new ArrayList<>(session.getUIProviders())) {
                if (provider.getClass() == SpringUIProvider.class) {
                    session.removeUIProvider(provider);
                }
            }
            session.addUIProvider(new CustomSpringUIProvider(session, themeController));
        });
    }
}
