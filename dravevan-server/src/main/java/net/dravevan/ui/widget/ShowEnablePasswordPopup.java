/*
 * Popup that shows a single enable password under a fixed heading. The constructor builds the
 * heading and an empty body. Each call to showEnablePassword clears that body, adds one password
 * row and opens the popup, so the same instance can be reused.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.PopupView;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ShowEnablePasswordPopup extends PopupView {

    private final MVerticalLayout bodyLayout;

    public ShowEnablePasswordPopup() {
        // Hide-on-mouse-out is off so the popup stays open while the password is read.
        super(null, new MVerticalLayout());
        setHideOnMouseOut(false);
        bodyLayout = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false);
        getMainLayout().add(new MLabel("<h2>Enable password</h2>").withContentMode(ContentMode.HTML).withWidthUndefined(), Alignment.MIDDLE_CENTER).add(bodyLayout).withSpacing(false);
    }

    public void showEnablePassword(String enablePassword) {
        // Clearing the body first keeps repeated calls from stacking password rows.
        bodyLayout.removeAllComponents();

        MVerticalLayout wrapper = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .withSizeUndefined();

        bodyLayout.add(wrapper, Alignment.MIDDLE_CENTER);

        wrapper.addComponent(new MHorizontalLayout()
                .add(new MLabel("Password:"))
                .add(new MLabel(enablePassword).withStyleName("text-indent", "word-break-all", "show-credentials-password-content")));

        setPopupVisible(true);
    }

    private MVerticalLayout getMainLayout() {
        // This relies on the constructor having passed an MVerticalLayout as the popup component.
        return (MVerticalLayout)getContent().getPopupComponent();
    }
}
