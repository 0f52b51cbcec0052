/*
 * Shows a license error page when the configured key is denied or its usage is exceeded, and lets
 * the user enter a replacement key. The description text is chosen from the current license key
 * state. Below it, a fixed-height panel swaps between three contents: the key input widget, a
 * progress bar while the key is being changed, and an error message with a Try again button.
 * Confirming a key calls the settings service for the current group. A ServiceException moves the
 * panel to the error content, whose button returns it to the input.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;

import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.schema.Group;
import net.dravevan.schema.Role;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.system.Dravevan;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.ui.AbstractView;
import net.dravevan.ui.widget.LicenseSettingsWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = LicenseKeyErrorView.VIEW)
public class LicenseKeyErrorView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyErrorView.class);

    public static final String VIEW = "error/license";

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Both descriptions are HTML, rendered by a label in HTML content mode. buildUi picks one of
     * them by license key state.
     */
    private static final String LICENSE_KEY_ERROR_DESCRIPTION =
            "<h1>License key error</h1>"
                    + "<span>"
                    + "Your configured license key was rejected by the licensing server.<br>"
                    + "The key could have been deleted from your account, or is invalid.<br>"
                    + "Please contact support if you believe you are seeing this page in error.<br>"
                    + "<br>"
                    + "Please provide a new license key to continue.<br>"
                    + "<br>"
                    + "</span>";
    private static final String LICENSE_KEY_USAGE_EXCEEDED_DESCRIPTION =
            "<h1>License key usage exceeded</h1>"
            + "<span>"
            + "Your configured license key has more devices assigned than available on your account.<br>"
            + "Please contact support if you believe you are seeing this page in error.<br>"
            + "<br>"
            + "Please purchase more licenses, or provide a new license key to continue.<br>"
            + "<br>"
            + "</span>";

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    /**
     * A single slot whose content is replaced by showLicenseKeyInput, showProgressBar and
     * onErrorResult. buildUi creates it, so those methods need buildUi to have run first.
     */
    private MPanel replaceableContainer;

    private void buildUi() {
        MLabel descriptionLabel = new MLabel()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break")
                .withWidthUndefined();

        LicenseKeyState keyState = dravevan.getLicenseKeyState();
        // Only DENIED and USAGE_EXCEEDED have texts. Any other state logs a warning and leaves the
        // label without a value, while the key input is still shown below it.
        switch (keyState) {
            case DENIED:
                descriptionLabel.setValue(LICENSE_KEY_ERROR_DESCRIPTION);
                break;
            case USAGE_EXCEEDED:
                descriptionLabel.setValue(LICENSE_KEY_USAGE_EXCEEDED_DESCRIPTION);
                break;
            default:
                log.warn("Unexpected license key state = {}!", keyState);
        }

        // The height is fixed at 150 pixels, so input, progress and error content are each laid
        // out in the same space, whichever one is shown.
        replaceableContainer = new MPanel()
                .withStyleName("borderless")
                .withHeight(150, Sizeable.Unit.PIXELS);

        MVerticalLayout layout = new MVerticalLayout()
                .withHeightUndefined()
                .withSpacing(true)
                .withStyleName("license-error-view")
                .add(descriptionLabel)
                .add(replaceableContainer);

        addComponents(layout);

        setComponentAlignment(layout, Alignment.MIDDLE_CENTER);

        setSizeFull();

        // Puts the panel into its input state. The panel has no content until this call.
        showLicenseKeyInput();
    }

    private void showLicenseKeyInput() {
        replaceableContainer.setContent(buildLicenseKeyInput());
    }

    private void showProgressBar() {
        replaceableContainer.setContent(buildProgressBar());
    }

    private void onErrorResult(final String messageHtml) {
        replaceableContainer.setContent(buildErrorResult(messageHtml));
    }

    private LicenseSettingsWidget buildLicenseKeyInput() {
        // The widget is created for the administrator role with an empty string as its second
        // argument. build is called only after the caption, alignment and confirm listener have
        // been configured.
        LicenseSettingsWidget licenseSettingsWidget = new LicenseSettingsWidget(Role.ADMINISTRATOR, "");
        licenseSettingsWidget.setConfirmButtonCaption("Confirm");
        licenseSettingsWidget.setConfirmButtonAlignment(Alignment.MIDDLE_RIGHT);
        licenseSettingsWidget.addConfirmListener(given -> {
            LicenseSettingsWidget.ConfirmEvent event = given;

            final Group group = dravevan.getGroup();
            // With no group, the listener throws IllegalStateException and neither calls the
            // service nor changes the panel.
            if (group == null) {
                throw new IllegalStateException("Group cannot be null in this step !!");
            } else {
                try {
                    // The progress bar is set before the service call, which runs inside the
                    // listener. On success the notification appears, but the panel keeps showing
                    // the progress bar, because nothing here switches it back.
                    showProgressBar();
                    vaadinSettingsService.changeLicenseKey(event.getLicenseKey(), group);
                    UiUtils.showNotification("License validation", "License key has been validated successfully.", Notification.Type.HUMANIZED_MESSAGE);
                } catch (ServiceException e) {
                    // The exception message is passed on and rendered as HTML in the error label.
                    // This catch is the only way out of the progress state in this class.
                    onErrorResult(e.getMessage());
                }
            }

        });
        licenseSettingsWidget.build();
        return licenseSettingsWidget;
    }

    private Component buildProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        MLabel description = new MLabel("Validating and synchronizing license ...");
        // The outer layout fills the panel, so MIDDLE_CENTER centres the bar and its text inside
        // the 150-pixel slot.
        return new MVerticalLayout()
                .withFullWidth()
                .withFullHeight()
                .add(new MHorizontalLayout()
                        .add(progressBar)
                        .add(description)
                        .withSpacing(true)
                        , Alignment.MIDDLE_CENTER);
    }

    private Component buildErrorResult(final String messageHtml) {
        MLabel errorLabel = new MLabel(messageHtml)
                .withStyleName("message-error")
                .withContentMode(ContentMode.HTML);

        // Try again builds a fresh input widget through showLicenseKeyInput, so a key typed
        // earlier is not carried over.
        MButton tryAgainButton = new MButton()
                .withCaption("Try again")
                .withListener((Button.ClickListener & Serializable) event -> showLicenseKeyInput());

        return new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .add(errorLabel)
                .add(tryAgainButton, Alignment.MIDDLE_RIGHT);
    }

    private final VaadinSettingsService vaadinSettingsService;
    private final Dravevan dravevan;
    private final Boot boot;

    public LicenseKeyErrorView(VaadinSettingsService vaadinSettingsService,
                               Dravevan dravevan,
                               Boot boot) {
        this.vaadinSettingsService = vaadinSettingsService;
        this.dravevan = dravevan;
        this.boot = boot;
    }
}
