/*
 * Renders an HTML table of services, one row per service, with a green check or a red cross
 * depending on whether the service is running. On entry the view builds a single HTML label, fills
 * it from the registry and then subscribes itself to events. After that, each
 * ServiceStateChangedEvent re-renders the whole table. Redirect requests are ignored, so the user
 * stays on this page. The view is registered only under the "composite" Spring profile.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Component;

import java.util.Collection;
import java.util.HashSet;

import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.service.ServiceStateChangedEvent;
import net.dravevan.ui.AbstractView;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

@SpringView(name = SystemView.VIEW)
@Profile("composite")
public class SystemView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(SystemView.class);

    public static final String VIEW = "system";

    @Override
    public String getViewName() {
        return VIEW;
    }

    private final ServiceRegistry serviceRegistry;
    /**
     * buildServicesLayout creates this label and refreshServices writes into it, so it stays null
     * until buildUi has run.
     */
    private MLabel servicesLabel;

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        withMargin(true);
        // buildUi must run before refreshServices, because the refresh writes into the label that
        // buildUi creates. Subscribing to events comes last, once the label exists.
        buildUi();
        refreshServices();
        addEventListener(this);
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        // Other event types are ignored. Only a service state change triggers a full rebuild of
        // the table.
        if (event instanceof ServiceStateChangedEvent) {
            refreshServices();
        }
    }

    @Override
    protected void onViewRedirectRequest() {
        // just stay on this view
    }

    private void buildUi() {
        add(buildServicesLayout());
    }

    private Component buildServicesLayout() {
        return new MCssLayout()
                .add(servicesLabel = new MLabel().withContentMode(ContentMode.HTML).withWidthUndefined());
    }

    private void refreshServices() {
        // build a simple table style html, showing what services are running on a system
        StringBuilder builder = new StringBuilder();
        builder.append("<h2>Services</h2>");
        builder.append("<table cellpadding=\"5\">");

        // A HashSet merges the group and system services, so a service returned by both lists
        // appears once, as far as Service equality allows. Its iteration order is unspecified, so
        // row order can differ between refreshes.
        Collection<Service> services = new HashSet<>();
        services.addAll(serviceRegistry.getGroupServices());
        services.addAll(serviceRegistry.getSystemServices());

        for (Service service : services) {
            builder.append("<tr>");
            builder.append("<td>");
            builder.append(service.getName());
            builder.append("</td>");
            builder.append("<td>");
            if (service.isRunning()) {
                builder.append("<span style=\"color:green;\">").append(FontAwesome.CHECK.getHtml()).append("</span>");
            } else {
                builder.append("<span style=\"color:red;\">").append(FontAwesome.CLOSE.getHtml()).append("</span>");
            }
            builder.append("</td>");
            builder.append("</tr>");
        }

        builder.append("</table>");

        // Replaces the entire label content on each refresh rather than updating individual rows.
        servicesLabel.setValue(builder.toString());
    }

    public SystemView(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }
}
