/*
 * A window base class that marks itself with the "fwindow" style plus one lowercased window-mode
 * style, and keeps that mode style in step with maximize and restore. It also adds fluent caption
 * setters.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.ui.Window;

import java.io.Serializable;

import org.vaadin.viritin.layouts.MWindow;

public class FWindow extends MWindow {

    public FWindow() {
        withStyleName("fwindow");
        // Starts with the "normal" style, because a new window is not maximized and the listener
        // only fires on later mode changes.
        addStyleName(WindowMode.NORMAL.toString().toLowerCase());

        // The intersection cast makes the lambda Serializable, so it can be serialized along with
        // the component.
        addWindowModeChangeListener((Window.WindowModeChangeListener & Serializable) (event) -> {
            if (event.getWindowMode() == WindowMode.MAXIMIZED) {
                removeStyleName(WindowMode.NORMAL.toString().toLowerCase());
                addStyleName(WindowMode.MAXIMIZED.toString().toLowerCase());
            } else {
                removeStyleName(WindowMode.MAXIMIZED.toString().toLowerCase());
                addStyleName(WindowMode.NORMAL.toString().toLowerCase());
            }
        });

    }

    public FWindow withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public FWindow withCaptionAsHtml(boolean asHtml) {
        setCaptionAsHtml(asHtml);
        return this;
    }

}
