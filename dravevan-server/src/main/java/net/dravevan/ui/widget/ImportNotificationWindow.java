/*
 * Shows a small, fixed-width window that cannot be closed, with an indeterminate progress bar,
 * pinned near the top-right corner of the browser while devices import.
 */
package net.dravevan.ui.widget;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Window;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class ImportNotificationWindow extends Window implements Page.BrowserWindowResizeListener {

    public ImportNotificationWindow() {
        this.setClosable(false);
        this.setResizable(false);
        this.setWidth(200, Sizeable.Unit.PIXELS);
        // The window is 200 px wide and placed 210 px from the right edge, which leaves a 10 px
        // gap; a 1280 px browser gives x = 1070.
        this.setPositionX(Page.getCurrent().getBrowserWindowWidth() - 210);
        this.setPositionY(10);

        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        this.setContent(new MHorizontalLayout().add(new MLabel("Importing devices... "))
                .add(progressBar)
                .withMargin(true)
        );
    }

    @Override
    public void browserWindowResized(Page.BrowserWindowResizeEvent event) {
        // Applies the same right-edge offset to the new browser width on each resize event.
        this.setPositionX(event.getWidth() - 210);
    }
}
