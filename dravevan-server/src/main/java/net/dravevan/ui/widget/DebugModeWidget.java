/*
 * Builds a role-dependent panel for switching runtime debug mode and device output logging, and
 * for downloading or deleting the related log files. build() clears the widget, then either lays
 * out the settings or shows a no-permission message. buildDebugSettings() wires each toggle button
 * to VaadinSettingsService and uses enable()/disable() to keep a state label and the button
 * caption in step. extend() attaches a FileDownloader to each download button, so file bytes are
 * fetched from the service only when the user clicks. Each toggle asks the service for its state
 * once, at build time; after that, the button caption alone decides which service call a click
 * makes.
 */
package net.dravevan.ui.widget;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.NoSuchFileException;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.Role;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MMarginInfo;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class DebugModeWidget extends AbstractWidget {

    private final VaadinSettingsService vaadinSettingsService;

    public DebugModeWidget(VaadinSettingsService vaadinSettingsService, Role role) {
        super(role);
        this.vaadinSettingsService = vaadinSettingsService;
    }

    @Override
    public void build() {
        // Clearing first lets build() run again without stacking a second copy of the panel.
        removeAllComponents();
        // Administrators and operators get the controls and read-only users get only the
        // no-permission component; any other role value fails at once with IllegalStateException.
        switch (getRole()) {
            case ADMINISTRATOR:
            case OPERATOR:
                buildDebugSettings();
                break;
            case READ_ONLY:
                add(noPermission());
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    /**
     * Shows the ON state: label text ON and button caption Disable, which is what the click
     * handlers test to pick the next action. One style name is removed before the other is added,
     * so the label never carries both.
     */
    private void enable(final MLabel label, final Button button) {
        label.setValue("ON");
        label.removeStyleName("debug-mode-enabled");
        label.withStyleName("debug-mode-disabled");
        button.setCaption("Disable");
    }

    /**
     * Mirror of enable(): label OFF and caption Enable, so the next click on this button takes the
     * enabling branch.
     */
    private void disable(MLabel label, Button button) {
        label.setValue("OFF");
        label.removeStyleName("debug-mode-disabled");
        label.withStyleName("debug-mode-enabled");
        button.setCaption("Enable");
    }

    private void buildDebugSettings() {
        MLabel debugModeStateLabel = new MLabel().withStyleName("bold").withWidthUndefined();
        MButton debugModeButton = new FButton()
                .withListener((Button.ClickListener & Serializable) event -> {
                    // The caption is the toggle state: Enable means the feature is currently off,
                    // so this click turns it on.
                    if ("Enable".equals(event.getButton().getCaption())) {
                        vaadinSettingsService.enableDebugMode();
                        enable(debugModeStateLabel, event.getButton());
                    } else {
                        vaadinSettingsService.disableDebugLevel();
                        disable(debugModeStateLabel, event.getButton());
                    }
                });

        // The initial label and caption come from the service's current setting; from here on,
        // only clicks change them.
        if (vaadinSettingsService.isDebugModeEnabled()) {
            enable(debugModeStateLabel, debugModeButton);
        } else {
            disable(debugModeStateLabel, debugModeButton);
        }

        MLabel deviceOutputStateLabel = new MLabel().withStyleName("bold").withWidthUndefined();
        MButton deviceOutputButton = new FButton()
                .withListener((Button.ClickListener & Serializable) event -> {
                    if ("Enable".equals(event.getButton().getCaption())) {
                        // Enabling can fail with ServiceException; the handler then shows an error
                        // and returns before enable(), so the label stays OFF and the caption
                        // stays Enable, and the user can retry.
                        try {
                            vaadinSettingsService.enableDeviceOutputLogging();
                        } catch (ServiceException e) {
                            UiUtils.showNotification("Error", "<p>Failed to create device output to file: " + e.getMessage() + "</p>", Notification.Type.ERROR_MESSAGE);
                            return;
                        }
                        enable(deviceOutputStateLabel, event.getButton());
                    } else {
                        vaadinSettingsService.disableDeviceOutputLogging();
                        disable(deviceOutputStateLabel, event.getButton());
                    }
                });

        if (vaadinSettingsService.isDeviceOutputLoggingEnabled()) {
            enable(deviceOutputStateLabel, deviceOutputButton);
        } else {
            disable(deviceOutputStateLabel, deviceOutputButton);
        }

        // Explanatory text, then two fixed-width columns: 210px for debug mode and 350px for
        // device output. The download section below reuses the same widths so its buttons line up
        // under these columns.
        add(new MCssLayout()
                        .add(new MLabel("<p>Changing these settings affects only the current Dravevan runtime.<br>Restarting Dravevan will revert these settings to default.</p>" +
                                "<p>Log files are persistent and will not be removed (unless you delete them manually).</p>")
                                .withContentMode(ContentMode.HTML)
                        )
                        .add(new MVerticalLayout().withWidth("210px")
                                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER).withMargin(false)
                                .add(new MLabel().withValue("<h2 style=margin-bottom:0;>Debug mode</h2>")
                                        .withContentMode(ContentMode.HTML)
                                        .withWidthUndefined()
                                )
                                .add(new MHorizontalLayout().withMargin(false)
                                        .add(new MLabel("Debug mode currently:"))
                                        .add(debugModeStateLabel))
                                .add(debugModeButton)
                        )
                        .add(new MVerticalLayout()
                                        .withWidth("350px")
                                        .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                                        .withMargin(new MMarginInfo(false, true))
                                        .add(new MLabel().withValue("<h2 style=margin-bottom:0;>Device output logging</h2>")
                                                .withContentMode(ContentMode.HTML)
                                                .withWidthUndefined()
                                        )
                                        .add(new MHorizontalLayout().withMargin(false)
                                                .add(new MLabel("Device output logging currently:"))
                                                .add(deviceOutputStateLabel))
                                        .add(deviceOutputButton)
                        )
        );

        MButton downloadLogFileButton = new FButton("Download log file")
                .withStyleName("debug-mode-download-log-button");
        // The service method is not called here; extend() wraps the reference so the file is read
        // again on every download click.
        extend(downloadLogFileButton, vaadinSettingsService::getLogFile, "dravevan.log");

        MButton downloadDeviceOutputLogFileButton = new FButton("Download device output file")
                .withStyleName("debug-mode-download-device-output-button");
        extend(downloadDeviceOutputLogFileButton, vaadinSettingsService::getDeviceOutputFile, "device_output.log");

        add(new MCssLayout().withFullWidth()
                .add(new MLabel().withFullWidth().withValue("<h2>Download log files</h2>")
                        .withContentMode(ContentMode.HTML)
                )
                .add(new MCssLayout().withWidth("210px").withStyleName("text-center")
                        .add(downloadLogFileButton)
                )
                .add(new MCssLayout().withWidth("350px").withStyleName("text-center")
                        .add(downloadDeviceOutputLogFileButton)
                )
        );

        add(new MVerticalLayout().withWidthUndefined().withMargin(false)
                .add(new MLabel().withValue("<h2 style=margin-bottom:0;>Security</h2>")
                        .withContentMode(ContentMode.HTML)
                        .withWidthUndefined()
                )
                .add(new MLabel().withValue("The device output file can contain sensitive information.<br>We recommend always deleting this file after you are done with debugging.")
                        .withContentMode(ContentMode.HTML))
                .add(new FButton("Delete device output file").withListener((Button.ClickListener & Serializable) event -> {
                    // deleteDeviceOutputFile's boolean tells whether there was a file to delete; a
                    // ServiceException is shown as a warning and ends the handler.
                    boolean deleted;
                    try {
                        deleted = vaadinSettingsService.deleteDeviceOutputFile();
                    } catch (ServiceException e) {
                        UiUtils.showNotification("Warning", "<p>" + e.getMessage() + "</p>", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    if (deleted) {
                        UiUtils.showNotification("Info", "<p>File has been deleted</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                    } else {
                        UiUtils.showNotification("Info", "<p>File does not exists</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                    }
                }))
        );
    }

    /**
     * Binds a download to the button: the StreamSource runs when the user clicks, pulls bytes from
     * fileProvider and serves them under fileName.
     */
    private void extend(final Button button, final FileProvider fileProvider, final String fileName) {
        StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> {
            byte[] logFileBytes;
            try {
                logFileBytes = fileProvider.getFile();
            } catch (IOException e) {
                // A missing file (NoSuchFileException) gets its own message; any other IOException
                // shows its message text.
                if (e instanceof NoSuchFileException) {
                    UiUtils.showNotification("Info", "<p>File does not exists</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                } else {
                    UiUtils.showNotification("Info", "<p>Failed to download file.</p><p>" + e.getMessage() + "</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                }
                // Returning null gives the download no stream, so the user sees only the
                // notification.
                return null;
            }
            return new ByteArrayInputStream(logFileBytes);
        };
        StreamResource streamResource = new StreamResource(streamSource, fileName);
        FileDownloader dravevanLogfileDownloader = new FileDownloader(streamResource);
        dravevanLogfileDownloader.extend(button);
    }


    /**
     * Supplier cannot declare the checked IOException, so this interface lets service methods that
     * throw it be passed as method references.
     */
    private interface FileProvider {
        byte[] getFile() throws IOException;
    }
}
