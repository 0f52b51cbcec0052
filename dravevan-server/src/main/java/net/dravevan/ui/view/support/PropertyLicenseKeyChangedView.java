/*
 * Shows a page where an administrator confirms or discards a license key changed in the properties
 * file, displaying the stored key beside the property key. Entering the view builds the UI; each
 * button calls VaadinSettingsService to adopt the property key or keep the current one, then
 * resolves the boot if it stopped in an error state. A ServiceException shows an error
 * notification and leaves the boot untouched.
 */
package net.dravevan.ui.view.support;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.system.Dravevan;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * <p>
 * Shows detection message and gives admin an ability to confirm new license key provided
 * in the properties file or keep the old one.
 * </p>
 *
 */
@SpringView(name = PropertyLicenseKeyChangedView.VIEW)
public class PropertyLicenseKeyChangedView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(PropertyLicenseKeyChangedView.class);

    public static final String VIEW = "license_key_confirm";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The superclass handling runs first, then the layout is built each time the view is
        // entered.
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        // Text block
        String licenseKey = vaadinSettingsService.getLicenseKey();

        // ContentMode.HTML makes the heading, line breaks and bold keys render as markup rather
        // than plain text.
        MLabel description = new MLabel().withValue("<h2>Property license key changed</h2>"
                + "<span>We detected that you have changed license key in properties file, therefore your direct confirmation is required.<br>"
                + "Before you do so, note that all zones and devices bound to the license key currently used by Dravevan will be removed.<br>"
                + "Then the zones and devices bound to the new license key will be synchronized into Dravevan. If you would like to change<br>"
                + "the license key, then press 'Confirm', otherwise press 'Discard' (discard will revert license key in properties file to previous one)."
                + "</span>"
                + "<br><br>"
                // Key info
                + "<span>Current license key : <b>" + licenseKey + "</b></span>" // current
                + "<br>"
                + "<span>New license key     : <b>" + dravevan.getPropertyLicenseKey() + "</b></span>" // new
                + "<br>").withContentMode(ContentMode.HTML);

        // Buttons
        Button.ClickListener confirmListener = (event) -> {
            try {
                // The key passed is the property key read at click time, and the key the service
                // returns is the one shown in the message.
                String newLicenseKey = vaadinSettingsService.confirmPropertyLicenseKey(dravevan.getPropertyLicenseKey());
                // Runs only after the service call succeeds; if it throws, control jumps to the
                // catch and the boot state is not touched.
                resolveBootIfNeeded();
                UiUtils.showNotification("Info", "License key has been successfully changed to <b>" + newLicenseKey + "</b>.<br>" +
                        "You will be redirected back to the application in a few seconds, wait please.", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
        };

        // The listener is wrapped in a lambda so FButton receives it through withListener.
        MButton confirmBtn = new FButton("Confirm").withListener(
                (event) -> confirmListener.buttonClick(event));

        Button.ClickListener discardListener = (event) -> {
            try {
                // Takes no key: the service decides the current key and returns it for the
                // notification.
                String currentLicenseKey = vaadinSettingsService.discardPropertyLicenseKey();
                resolveBootIfNeeded();
                UiUtils.showNotification("Info", "License key in properties file has been reverted back to <b>" + currentLicenseKey + "</b>.<br>" +
                        "You will be redirected back to the application in a few seconds, wait please.", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
        };

        MButton discardBtn = new FButton("Discard").withListener(
                (event) -> discardListener.buttonClick(event));

        // Buttons layout
        MHorizontalLayout buttons = new MHorizontalLayout().add(discardBtn, confirmBtn);

        // Layout
        MVerticalLayout layout = new MVerticalLayout()
                .withHeightUndefined()
                .withWidthUndefined()
                .withSpacing(true)
                .add(description)
                .add(buttons, Alignment.MIDDLE_RIGHT);

        // add main layout
        add(layout, Alignment.MIDDLE_CENTER);

        // set size
        setSizeFull();
    }

    /**
     * Only an ERROR boot state triggers resolve on boot.getCurrent(); any other state leaves the
     * boot as it is, so either button then only changes or keeps the key.
     */
    private void resolveBootIfNeeded() {
        if (boot.getState() == BootState.ERROR) {
            boot.getCurrent().resolve();
        }
    }


    /**
     * Supplied through the constructor; dravevan provides the property key, boot the startup
     * state.
     */
    private final Dravevan dravevan;
    private final Boot boot;
    private final VaadinSettingsService vaadinSettingsService;

    public PropertyLicenseKeyChangedView(final Dravevan dravevan, final Boot boot, VaadinSettingsService vaadinSettingsService) {
        this.dravevan = dravevan;
        this.boot = boot;
        this.vaadinSettingsService = vaadinSettingsService;
    }
}
