/*
 * UI-scoped navigator that picks a view display on each navigation, using a menu display for view
 * names registered through bindMenuView and the default display otherwise. The active display
 * lives in the superclass field named display, which is read and replaced by reflection. On each
 * accepted view change the outgoing display is detached, the chosen one is set and attached, and
 * the old view is recorded. setDefaultViewDisplay must be called before the first navigation to an
 * unbound view, because attaching a null display fails.
 */
package net.dravevan.common.ui.components;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.spring.navigator.SpringNavigator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.dravevan.common.ui.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UIScope
public class DisplayBindNavigator extends SpringNavigator {

    private static final Logger log = LoggerFactory.getLogger(DisplayBindNavigator.class);

    private final Map<String, AbstractViewDisplay> viewsWithMenu = new HashMap<>();
    private AbstractViewDisplay defaultViewDisplay;
    private View previousView;
    private Field display;

    @Override
    public View getCurrentView() {
        // Casts to the project View type, so a current view of any other type throws
        // ClassCastException.
        return (View) super.getCurrentView();
    }

    public DisplayBindNavigator() {
        try {
            // Two steps up from the runtime class is Navigator when this class is used directly;
            // if the field is not found, the error is only printed and display stays null.
            display = this.getClass().getSuperclass().getSuperclass().getDeclaredField("display");
            display.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setViewDisplay(AbstractViewDisplay viewDisplay) {
        try {
            display.set(this, viewDisplay);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public AbstractViewDisplay getViewDisplay() {
        try {
            return (AbstractViewDisplay) display.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void bindMenuView(String viewPath, MenuViewDisplay display) {
        viewsWithMenu.put(viewPath, display);
    }

    @Override
    public boolean beforeViewChange(ViewChangeListener.ViewChangeEvent event) {
        // When a listener vetoes the change, the display and previousView are left as they were.
        if (!super.beforeViewChange(event)) {
            return false;
        }

        // Detaching first removes the old display's style from the UI before the new display adds
        // its own. This runs before the navigator shows the new view, so the view appears in the
        // display set below.
        detachCurrentViewDisplay();
        if (event.getNewView() instanceof View) {
            View view = (View) event.getNewView();
            // Only views bound through bindMenuView use a menu display. Every other view,
            // including one that is not a net.dravevan View, uses the default display.
            AbstractViewDisplay viewDisplay = viewsWithMenu.get(view.getViewName());
            if (Objects.nonNull(viewDisplay)) {
                setViewDisplay(viewDisplay);
            } else {
                setViewDisplay(defaultViewDisplay);
            }
        } else {
            setViewDisplay(defaultViewDisplay);
        }

        getViewDisplay().onAttach();

        // The old view is kept only when it is a net.dravevan View. It is null when nothing was
        // shown before.
        previousView = event.getOldView() instanceof View ? (View) event.getOldView() : null;

        return true;
    }

    private void detachCurrentViewDisplay() {
        try {
            Object current = display.get(this);
            if (current instanceof AbstractViewDisplay) {
                ((AbstractViewDisplay) current).onDetach();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setDefaultViewDisplay(AbstractViewDisplay defaultViewDisplay) {
        this.defaultViewDisplay = defaultViewDisplay;
    }

    public View getPreviousView() {
        return previousView;
    }

}
