// Stands in for the ComponentRenderer add-on (de.datenhahn.vaadin.componentrenderer): Grid cells whose values are
// Components. The standard widget set has no client part for it, so the cell is shown as a button (the standard
// ButtonRenderer widget) captioned like the component; a click on it clicks the component on the server (e.g. a
// button that opens a context menu) or focuses it.
package de.datenhahn.vaadin.componentrenderer;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.renderers.ButtonRenderer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import elemental.json.Json;
import elemental.json.JsonValue;

public class ComponentRenderer extends ButtonRenderer {

    /**
     * Caption of a component that has no text of its own (e.g. an icon-only button).
     */
    private static final String NO_TEXT = "\u22EE";

    public ComponentRenderer() {
        addClickListener((RendererClickListener) event -> {
            Grid grid = (Grid) event.getSource();
            Item item = grid.getContainerDataSource().getItem(event.getItemId());
            Property<?> property = item == null ? null : item.getItemProperty(event.getPropertyId());
            Object value = property == null ? null : property.getValue();
            if (value instanceof Button) {
                click((Button) value, detailsOf(event));
            } else if (value instanceof Component.Focusable) {
                ((Component.Focusable) value).focus();
            }
        });
    }

    /**
     * The model values are the Components themselves, no converter is needed.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Class<String> getPresentationType() {
        return (Class) Component.class;
    }

    @Override
    protected <U> JsonValue encode(U value, Class<U> type) {
        if (value instanceof Component) {
            return Json.create(textOf((Component) value));
        }
        return super.encode(value, type);
    }

    private static String textOf(Component component) {
        String text = component instanceof Label ? ((Label) component).getValue() : component.getCaption();
        if (text == null || text.isEmpty()) {
            text = component instanceof AbstractComponent ? ((AbstractComponent) component).getDescription() : null;
        }
        return text == null || text.isEmpty() ? NO_TEXT : text;
    }

    private static MouseEventDetails detailsOf(RendererClickEvent event) {
        MouseEventDetails details = new MouseEventDetails();
        details.setButton(event.getButton());
        details.setClientX(event.getClientX());
        details.setClientY(event.getClientY());
        details.setRelativeX(event.getRelativeX());
        details.setRelativeY(event.getRelativeY());
        details.setAltKey(event.isAltKey());
        details.setCtrlKey(event.isCtrlKey());
        details.setMetaKey(event.isMetaKey());
        details.setShiftKey(event.isShiftKey());
        return details;
    }

    /**
     * Clicks the button with the details of the cell click (so listeners see where the user clicked).
     */
    private static void click(Button button, MouseEventDetails details) {
        if (!button.isEnabled() || button.isReadOnly()) {
            return;
        }
        try {
            Method fireClick = Button.class.getDeclaredMethod("fireClick", MouseEventDetails.class);
            fireClick.setAccessible(true);
            fireClick.invoke(button, details);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            button.click();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
