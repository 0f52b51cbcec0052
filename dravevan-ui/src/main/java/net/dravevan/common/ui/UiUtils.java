/*
 * Static helpers for Vaadin screens: running work under a UI's lock, building lazy layouts and
 * progress bars, keyboard shortcuts, and setting or clearing required-field errors directly or
 * from text-change listeners. They also cover notifications, opening windows, stack panels whose
 * content is built on first open, reflective field lookup, reordering entries in sets and maps,
 * and building view links.
 */
package net.dravevan.common.ui;

import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.shared.Position;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import lombok.NonNull;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.addons.stackpanel.StackPanel;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.layouts.MPanel;

public class UiUtils {

    /**
     * Does nothing when the UI is null or detached; otherwise the runnable runs while the UI's
     * session is locked.
     */
    public static void accessUi(UI ui, Runnable runnable) {
        if (Objects.nonNull(ui) && ui.isAttached()) {
            ui.access(runnable);
        }
    }

    public static LazyVerticalLayout buildLazyVerticalLayout() {
        LazyVerticalLayout lazyVerticalLayout = new LazyVerticalLayout();
        lazyVerticalLayout.setWidth("100%");
        lazyVerticalLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        // The indeterminate bar is shown while the layout lazily loads more components.
        lazyVerticalLayout.setLazyLoadingIndicator(UiUtils.buildIndeterminateProgressBar());
        lazyVerticalLayout.setSpacing(true);

        return lazyVerticalLayout;
    }

    public static void registerShortcutListener(int keyCode,
                                                Runnable runnable,
                                                AbstractComponent... components) {
        // One listener with an empty caption and no modifier keys is shared by all the given
        // components.
        ShortcutListener shortcutListener = new ShortcutListener("", keyCode, (int[]) null) {
            @Override
            public void handleAction(Object sender, Object target) {
                runnable.run();
            }
        };

        // A null varargs array is skipped; an empty one adds nothing.
        if (Objects.nonNull(components)) {
            for (AbstractComponent component : components) {
                component.addShortcutListener(shortcutListener);
            }
        }
    }

    public static Component buildIndeterminateProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        progressBar.setWidthUndefined();
        progressBar.setIndeterminate(true);

        return progressBar;
    }

    public static void showRequiredIfFieldEmpty(AbstractField field, String message) {

        // Sets the message only when the field is empty and has no required error yet, so an
        // existing message is kept.
        if (field.isEmpty() && field.getRequiredError().isEmpty()) {
            field.setRequiredError(message);
        }
    }

    public static void hideRequiredIfNeeded(AbstractField field) {

        // Clears the message only when the field is empty and currently has a non-empty required
        // error; a filled field is left unchanged.
        if (field.isEmpty() && !field.getRequiredError().isEmpty()) {
            field.setRequiredError("");
        }
    }

    public static void updateRequiredOnTextChange(AbstractField field, String errorMessage) {

        // An empty field gets the error, and a filled valid field has it cleared; a filled but
        // invalid field keeps whatever it had.
        if (field.isEmpty()) {
            field.setRequiredError(errorMessage);
        } else if (field.isValid()) {
            field.setRequiredError("");
        }
    }

    /**
     * Only fields marked required are handled; other map entries are ignored.
     */
    public static void showRequiredErrors(Map<AbstractField<?>, String> requiredErrorsMapping) {
        for (AbstractField<?> abstractField : requiredErrorsMapping.keySet()) {
            if (abstractField.isRequired()) {
                UiUtils.showRequiredIfFieldEmpty(abstractField, requiredErrorsMapping.get(abstractField));
            }
        }
    }

    public static void hideRequiredErrors(Map<AbstractField<?>, String> requiredErrorsMapping) {
        for (AbstractField<?> abstractField : requiredErrorsMapping.keySet()) {
            if (abstractField.isRequired()) {
                UiUtils.hideRequiredIfNeeded(abstractField);
            }
        }
    }

    public static void showNotification(String title, String description, Notification.Type type) {
        UiUtils.showNotification(title, description, type, Page.getCurrent());
    }

    public static void showNotification(String title, String description, Notification.Type type, Page page) {

        // The title is HTML-escaped. The description is HTML, as the callers write it (they escape
        // the values they put into it), and is wrapped in markup.
        final Notification notification = new Notification(
            Objects.isNull(title) ? null : HtmlUtils.htmlEscape(title),
            "<div><br><div class=\"v-Notification-description\">"
                + description + "</div></div>",
            type,
            true);

        // Shown at the top right for 5000 ms, that is five seconds; for example, a title of "a<b"
        // is shown as the text a<b because it was escaped to "a&lt;b".
        notification.setPosition(Position.TOP_RIGHT);
        notification.setDelayMsec(5000);

        notification.show(page);
    }

    public static void showWindow(Window window, UI ui) {
        UiUtils.showWindow(window, ui, true);
    }

    /**
     * A window already on the UI is brought to the front instead of being added twice; centering
     * applies in both cases when requested.
     */
    public static void showWindow(Window window, UI ui, boolean center) {

        if (!ui.getWindows().contains(window)) {
            ui.addWindow(window);
        } else {
            window.bringToFront();
        }

        if (center) {
            window.center();
        }
    }

    public static void makeValidationErrorsVisible(MBeanFieldGroup<?> binder) {
        binder.getFieldsWithInitiallyDisabledValidation().forEach(propertyId -> {
            Field field = binder.getField(propertyId);
            // Only AbstractField instances can show validation, so other field types are skipped.
            if (field instanceof AbstractField) {
                final AbstractField<?> abstractField = (AbstractField) field;
                abstractField.setValidationVisible(true);
            }
        });
    }

    public static FieldEvents.TextChangeListener getClearRequiredListener() {
        // The event source is cast to AbstractField, so the listener suits only such fields.
        return (FieldEvents.TextChangeListener & Serializable) event ->
            hideRequiredIfNeeded((AbstractField) event.getSource());
    }

    public static FieldEvents.TextChangeListener getRequiredUpdateListener(String requiredError) {
        return (FieldEvents.TextChangeListener & Serializable) event ->
            updateRequiredOnTextChange((AbstractField) event.getSource(), requiredError);
    }

    /**
     * Borderless panel with a stack-panel toggle; the builder fills the content only while it is
     * null, at first open or at creation when initiallyOpened, so reopening reuses it. Each open
     * scrolls the content into view.
     */
    public static MPanel createStackPanel(UI ui, String caption, boolean initiallyOpened, Consumer<MPanel> builder) {
        final MPanel stack = new MPanel().withCaption(caption).withStyleName("borderless");
        StackPanel stackExtension = StackPanel.extend(stack);

        stackExtension.addToggleListener(source -> {
            if (source.isOpen()) {
                // lazy create content
                if (Objects.isNull(stack.getContent())) {
                    builder.accept(stack);
                }
                ui.scrollIntoView(stack.getContent());
            }
        });

        if (initiallyOpened) {
            if (Objects.isNull(stack.getContent())) {
                builder.accept(stack);
            }
        } else {
            stackExtension.close();
        }

        stackExtension.setToggleDownIcon(FontAwesome.ANGLE_DOWN);
        stackExtension.setToggleUpIcon(FontAwesome.ANGLE_UP);

        return stack;
    }

    /**
     * Finds only fields declared on cls itself, not inherited ones, and makes them accessible; a
     * missing field becomes an ExceptionInInitializerError, which suits calls from static
     * initializers.
     */
    public static java.lang.reflect.Field findField(@NonNull Class<?> cls, @NonNull String fieldName)
        throws ExceptionInInitializerError {
        try {
            final java.lang.reflect.Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);

            return field;
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Reduces the list, in place, to the elements also in the set, then removes and re-adds them.
     * For a LinkedHashSet of a, b and c with the list b and x, the list becomes b and the set
     * becomes a, c, b.
     */
    public static void replace(Set<Object> set, List<Object> list) {
        list.retainAll(set);

        if (!list.isEmpty()) {
            set.removeAll(list);
            set.addAll(list);
        }
    }

    /**
     * Removing and putting back moves the key to the end of an insertion-ordered map; false comes
     * back when the key is absent or maps to null, and a null-mapped key stays removed.
     */
    public static boolean replace(Object key, Map<Object, Object> map) {

        final Object value = map.remove(key);

        if (Objects.nonNull(value)) {
            map.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Finds the first entry whose value equals the given one and stores the given instance under
     * that key; when none matches, the map is unchanged.
     */
    public static void replace(Map<Object, Object> map, Object value) {

        Object key = null;
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
                break;
            }
        }
        if (Objects.nonNull(key)) {
            map.put(key, value);
        }
    }

    public static String getLink(String viewPath) {
        URI location = UI.getCurrent().getPage().getLocation();

        // Builds the link from the current page's scheme and authority only, so any path or query
        // of the page is dropped before "/#!" and the view path.
        return location.getScheme() + "://" + location.getAuthority() + "/#!" + viewPath;
    }


    public static String getNavigation(String viewName, String params) {
        // Only the parameters are lowercased: view "orders" with params "ABC" gives "orders/abc".
        return viewName + "/" + params.toLowerCase();
    }
}
