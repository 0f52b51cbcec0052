/*
 * Builds one preset layout of the mass config push view through reflection on mocked providers,
 * then checks its sizing and how it reacts to push state. UI.getCurrent is set to a mock whose
 * Page supplies the browser window size that building the layout may read. builtPreset constructs
 * the layout, sets its entity and role, then builds it, in that order. The first test walks from
 * each grid up through its parents. The second shows an output, installs a running push state as
 * an entity extension, and refreshes.
 */
package net.dravevan.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.PresetsWidget;

import org.junit.After;
import org.junit.Test;

public class MassConfigPushViewTest {

    @After
    public void leaveUi() {
        // UI.setCurrent sets thread-local state; clearing it keeps the mocked UI from reaching
        // later tests.
        UI.setCurrent(null);
    }

    @Test
    public void inAWindowOf1200x850OrMoreTheOutputGroupAndDeviceGridsHaveHeightUpToThePreset() throws Exception {
        UI ui = mock(UI.class);
        Page page = mock(Page.class);
        when(ui.getPage()).thenReturn(page);
        when(page.getBrowserWindowWidth()).thenReturn(1280);
        // At 1280 by 900 the window is larger than 1200 by 850 in both directions.
        when(page.getBrowserWindowHeight()).thenReturn(900);
        UI.setCurrent(ui);

        MassConfigPushView.DeviceInteractionDetailed preset = builtPreset(new InteractionConfig());

        // a relative height inside a layout of undefined height renders 0 px high
        for (String grid : new String[]{"outputGroupGridWidget", "interactedDevicesGridWidget"}) {
            // The grids are private fields, so they are read by reflection from the class that
            // declares them.
            Field field = MassConfigPushView.DeviceInteractionDetailed.class.getDeclaredField(grid);
            field.setAccessible(true);
            for (Component c = (Component) field.get(preset); c != null; c = c.getParent()) {
                // Vaadin reports an undefined height as -1. Every component from the grid up to
                // the root must have some other height, compared with a delta of 0.
                assertNotEquals(grid + " in " + c.getClass().getSimpleName(), -1f, c.getHeight(), 0f);
            }
        }
    }

    @Test
    public void aPushStateArrivingWhileAnOutputIsShownClearsItAndShowsTheRunningPush() throws Exception {
        UI ui = mock(UI.class);
        Page page = mock(Page.class);
        when(ui.getPage()).thenReturn(page);
        // No window size is stubbed here, so Mockito answers 0 for both dimensions.
        UI.setCurrent(ui);

        InteractionConfig config = new InteractionConfig();
        // 7 is the preset id the push state below is built with.
        config.setId(7L);
        MassConfigPushView.DeviceInteractionDetailed preset = builtPreset(config);

        // an output group's output shown, as selecting it in the output group grid shows it
        Field outputField = MassConfigPushView.DeviceInteractionDetailed.class.getDeclaredField("outputArea");
        outputField.setAccessible(true);
        TextArea outputArea = (TextArea) outputField.get(preset);
        // The area is read-only in the layout. It is opened only to set the text and then closed
        // again, leaving it as the layout keeps it.
        outputArea.setReadOnly(false);
        outputArea.setValue("Router#show version");
        outputArea.setReadOnly(true);

        // the push state a push progress event hands to the layout: preset 7 running
        Class<?> stateClass = Class.forName(MassConfigPushView.class.getName() + "$ConfigPushState");
        // ConfigPushState is a private inner class, so its constructor takes the enclosing
        // MassConfigPushView first, then a long, here the preset id 7, and an int.
        Constructor<?> stateConstructor = stateClass.getDeclaredConstructor(MassConfigPushView.class, long.class, int.class);
        stateConstructor.setAccessible(true);
        Map<Class<?>, PresetsWidget.EntityExtension<InteractionConfig>> extensions = new HashMap<>();
        // Extensions are keyed by class. The view is built with null dependencies only to serve as
        // the enclosing instance.
        extensions.put(stateClass, (PresetsWidget.EntityExtension<InteractionConfig>) stateConstructor.newInstance(
                new MassConfigPushView(null, null, null), 7L, 1));
        preset.setEntityExtensions(extensions);
        // After refresh the layout must have cleared the shown output and show a status naming
        // RUNNING.
        preset.refresh();

        assertEquals("", outputArea.getValue());
        Field statusField = MassConfigPushView.DeviceInteractionDetailed.class.getDeclaredField("pushStatusLabel");
        statusField.setAccessible(true);
        assertTrue(((Label) statusField.get(preset)).getValue().contains("RUNNING"));
    }

    /**
     * A preset's layout as the view's factory builds it, on providers that find nothing.
     */
    private static MassConfigPushView.DeviceInteractionDetailed builtPreset(InteractionConfig config) throws Exception {
        // Takes the first declared constructor. The first parameter gets a RETURNS_MOCKS mock, so
        // nested calls return mocks rather than null, the last gets an int 0, and the rest stay
        // null.
        Constructor<?> constructor = MassConfigPushView.DeviceInteractionDetailed.class.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        args[0] = mock(constructor.getParameterTypes()[0], RETURNS_MOCKS);
        args[args.length - 1] = 0;
        constructor.setAccessible(true);
        MassConfigPushView.DeviceInteractionDetailed preset = (MassConfigPushView.DeviceInteractionDetailed) constructor.newInstance(args);
        // setEntity is declared on PresetsWidget.DetailedLayout and is not accessible, so it is
        // looked up on that class and invoked reflectively.
        Method setEntity = PresetsWidget.DetailedLayout.class.getDeclaredMethod("setEntity", AbstractEntity.class);
        setEntity.setAccessible(true);
        setEntity.invoke(preset, config);
        preset.setRole(Role.ADMINISTRATOR);
        // build runs after the entity and role are set, and the tests read the components it
        // creates.
        preset.build();
        return preset;
    }
}
