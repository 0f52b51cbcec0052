/*
 * Wires the server's Vaadin UI into Spring: it turns on the event bus, scheduling and scanning of
 * the ui package, imports the common and auto Vaadin setup, and binds UiProperties. Its bean
 * methods build the servlet, events broker, themes, authentication support, view access control
 * and view resolver around one UI-scoped DravevanUser. Because this is a Configuration class, bean
 * methods that call userInfo, themeController or databaseThemeStorage get the container's beans,
 * not fresh objects.
 */
package net.dravevan.ui;

import com.vaadin.spring.access.ViewInstanceAccessControl;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.spring.boot.VaadinAutoConfiguration;

import java.util.Objects;

import net.dravevan.business.aaa.AAAHandler;
import net.dravevan.common.ui.CommonVaadinConfiguration;
import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan.common.ui.event.EventsBroker;
import net.dravevan.common.ui.theme.SessionThemeStorage;
import net.dravevan.common.ui.theme.ThemeController;
import net.dravevan.common.ui.theme.ThemeProperties;
import net.dravevan.common.ui.theme.ThemeStorage;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.support.ViewAccessControlHandler;
import net.dravevan.ui.theme.DatabaseThemeStorage;
import net.dravevan.ui.widget.WidgetMetadataAdapter;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.annotation.EnableEventBus;

@Configuration
@EnableEventBus
@EnableScheduling
@ComponentScan("net.dravevan.ui")
@Import({CommonVaadinConfiguration.class, VaadinAutoConfiguration.class})
@EnableConfigurationProperties(UiProperties.class)
public class VaadinConfiguration {

    private final StateManager stateManager;
    private final ThemeProperties themeProperties;
    private final EventBus.ApplicationEventBus eventBus;
    private final AAAHandler AAAHandler;
    private final VaadinUserManagementService userManagementService;
    private final VaadinWidgetMetadataService vaadinWidgetMetadataService;

    // themeController() returns the container's singleton here, the same one any other bean
    // receives.
    @Bean
    CustomSpringVaadinServlet vaadinServlet() {
        return new CustomSpringVaadinServlet(this.themeController());
    }

    @Bean
    EventsBroker<DravevanUser> eventsBroker() {
        return new EventsBroker<>(this.eventBus, this.userInfo());
    }

    // One DravevanUser per Vaadin UI; the class-based proxy lets singletons such as the events
    // broker and authentication support hold it and still reach the instance of whichever UI is
    // current when they call it.
    @Bean
    @Scope(value = "vaadin-ui", proxyMode = ScopedProxyMode.TARGET_CLASS)
    DravevanUser userInfo() {
        return new DravevanUser();
    }

    @Bean
    WidgetMetadataAdapter widgetMetadataAdapter() {
        return new WidgetMetadataAdapter(this.vaadinWidgetMetadataService);
    }

    // Two ThemeStorage beans exist, so injecting ThemeStorage by type alone needs a name or
    // qualifier; themeController passes both explicitly.
    @Bean
    ThemeStorage databaseThemeStorage() {
        return new DatabaseThemeStorage(this.userManagementService, this.userInfo());
    }

    @Bean
    ThemeStorage sessionThemeStorage() {
        return new SessionThemeStorage();
    }

    @Bean
    ThemeController themeController() {
        // The theme falls back to "light" only when the property is null; any other value is
        // passed through unchanged.
        return new ThemeController("dravevan",
                Objects.nonNull(this.themeProperties.getDefaultTheme())
                        ? this.themeProperties.getDefaultTheme()
                        : "light",
                this.databaseThemeStorage(), this.sessionThemeStorage());
    }

    @Bean
    AuthenticationSupport authenticationSupport() {
        return new AuthenticationSupport(this.AAAHandler, this.userInfo());
    }

    @Bean
    ViewInstanceAccessControl viewAccessControl() {
        return new ViewAccessControlHandler(this.stateManager);
    }

    // UIScope gives each UI its own resolver, while the StateManager behind it is shared.
    @Bean
    @UIScope
    ViewResolver viewResolver() {
        return new ViewResolverImpl(this.stateManager);
    }

    // Spring injects all six collaborators here, and the bean methods above read them.
    public VaadinConfiguration(StateManager stateManager, ThemeProperties themeProperties, EventBus.ApplicationEventBus eventBus, AAAHandler AAAHandler, VaadinUserManagementService userManagementService, VaadinWidgetMetadataService vaadinWidgetMetadataService) {
        this.stateManager = stateManager;
        this.themeProperties = themeProperties;
        this.eventBus = eventBus;
        this.AAAHandler = AAAHandler;
        this.userManagementService = userManagementService;
        this.vaadinWidgetMetadataService = vaadinWidgetMetadataService;
    }
}
