/*
 * Popup that shows one device credential: the username plus either the password or the SSH key.
 * The constructor builds a fixed heading above an empty body layout. showDeviceCredential clears
 * that body, fills it from the given DeviceCredential and then opens the popup. Because the body
 * is rebuilt on each call, one instance can be reused for different devices.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.PopupView;

import net.dravevan.schema.DeviceCredential;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.AuthMethod;

public class ShowDeviceCredentialPopup extends PopupView {

    private final MVerticalLayout bodyLayout;

    public ShowDeviceCredentialPopup() {
        // The MVerticalLayout passed here becomes the popup component that getMainLayout later
        // casts back. Turning off hide-on-mouse-out keeps the popup open while the user reads or
        // copies the values.
        super(null, new MVerticalLayout());
        setHideOnMouseOut(false);
        bodyLayout = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false);
        getMainLayout().add(new MLabel("<h2>Device credentials</h2>").withContentMode(ContentMode.HTML).withWidthUndefined(), Alignment.MIDDLE_CENTER).add(bodyLayout).withSpacing(false);
    }

    public void showDeviceCredential(DeviceCredential dc) {
        // Removing the previous contents makes repeated calls replace the shown credential instead
        // of appending to it.
        bodyLayout.removeAllComponents();

        MVerticalLayout wrapper = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .withSizeUndefined();

        bodyLayout.add(wrapper, Alignment.MIDDLE_CENTER);

        wrapper.addComponent(new MHorizontalLayout().add(new MLabel("Username:")).add(new MLabel(dc.getUsername())));
        // Only AuthMethod.PASSWORD shows a password; every other auth method falls through to the
        // SSH key branch. The key is shown preformatted so its line breaks survive, inside a panel
        // fixed at 500px high.
        if (AuthMethod.PASSWORD == dc.getAuthMethod()) {
            //show password if auth method = password
            wrapper.addComponent(new MHorizontalLayout()
                    .add(new MLabel("Password:"))
                    .add(new MLabel(dc.getPassword()).withStyleName("text-indent", "word-break-all", "show-credentials-password-content")));
        } else {
            //show ssh key otherwise
            wrapper.add(new MVerticalLayout()
                    .add(new MLabel("SSH key:"))
                    .add(new MPanel().withContent(
                            new MVerticalLayout().add(
                                    new MLabel(dc.getSshKey())
                                            .withContentMode(ContentMode.PREFORMATTED)
                                            .withStyleName("word-break-all", "show-credentials-password-content")
                            ).withMargin(false)
                    ).withHeight("500px"))
                    .withMargin(false)
            );
        }

        setPopupVisible(true);
    }

    private MVerticalLayout getMainLayout() {
        // The cast holds only because the constructor passed an MVerticalLayout as the popup
        // component.
        return (MVerticalLayout)getContent().getPopupComponent();
    }
}
