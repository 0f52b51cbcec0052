/*
 * Drives two settings widgets the way browser traffic does and checks what each hands to its save
 * callback. Text goes into a field key by key through changeVariables, the field is committed, and
 * then the Save button, found by its caption, is clicked. Private fields are read by reflection
 * from the class that declares them, and field and button serve both tests.
 */
package net.dravevan.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.Sets;
import com.vaadin.shared.ui.textfield.TextFieldConstants;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.importer.nms.AbstractNmsImporterWidget;
import net.dravevan.ui.widget.importer.nms.NetxmsImporterWidget;
import net.dravevan.ui.widget.retention.BackupRetentionWidget;

import org.junit.Test;

/**
 * Forms whose fields validate while the user types, typed into key by key as a browser sends it.
 */
public class TypedFieldsTest {

    @Test
    public void netxmsContainersTypedLineByLineAreSaved() throws Exception {
        // NetXMS sync - the container names typed one per line are the ones saved
        AtomicReference<NetxmsConfig> saved = new AtomicReference<>();
        NetxmsImporterWidget widget = new NetxmsImporterWidget(Role.ADMINISTRATOR);
        // compareAndSet against null keeps only the first config saved. The other callbacks do
        // nothing, and the last one supplies an empty set.
        widget.setOpsDeclaration(new AbstractNmsImporterWidget.OpsDeclaration<>(
                config -> saved.compareAndSet(null, config), config -> { }, config -> { }, Collections::emptySet));
        widget.build();
        NetxmsConfig config = new NetxmsConfig();
        config.setServerAddress("localhost");
        config.setUsername("admin");
        config.setPassword("netxms");
        widget.setConfig(config);

        // The newline is typed as a key like any other, and the saved set must hold the two names
        // on either side of it.
        type((AbstractTextField) field(NetxmsImporterWidget.class, widget, "netxmsContainersArea"), "Routers\nSwitches");
        button(widget, "Save").click();

        // A set comparison, so the order of the containers does not matter.
        assertEquals(Sets.newHashSet("Routers", "Switches"), saved.get().getContainers());
    }

    @Test
    public void retentionDaysRetypedAfterEmptyingTheFieldAreSavedWithoutError() throws Exception {
        // Backup retention - the days field emptied and typed anew
        AtomicReference<BackupsRetention> saved = new AtomicReference<>();
        BackupRetentionWidget widget = new BackupRetentionWidget(Role.ADMINISTRATOR);
        widget.setSaveConsumer(saved::set);
        widget.setRunOpNowNotifier(() -> { });
        widget.build();
        BackupsRetention retention = new BackupsRetention();
        retention.setEnabled(true);
        retention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        // Starting at 30 means the field holds text before it is emptied.
        retention.setRetentionValue(30);
        widget.setRetention(retention);

        // retentionValueField is declared on the widget's superclass. It is a container whose
        // first child is the text field.
        HasComponents days = (HasComponents) field(widget.getClass().getSuperclass(), widget, "retentionValueField");
        AbstractTextField text = (AbstractTextField) days.iterator().next();
        // Sends empty current text, as the browser does once the user deletes the contents, before
        // the new value is typed.
        text.changeVariables(text, Collections.singletonMap(TextFieldConstants.VAR_CUR_TEXT, ""));
        type(text, "14");
        button(widget, "Save").click();

        // 14 must be saved, and neither the container nor the text field may keep an error from
        // the moment the field was empty.
        assertEquals(14, saved.get().getRetentionValue());
        assertNull(((AbstractComponent) days).getErrorMessage());
        assertNull(text.getErrorMessage());
    }

    /**
     * Types key by key, each key sent as the browser's text change; the browser shows the text the server sends
     * back, and leaving the field commits what it shows.
     */
    private static void type(AbstractTextField field, String text) {
        // shown mirrors the text the browser displays, starting from the field's value, with null
        // taken as empty.
        String shown = field.getValue() == null ? "" : field.getValue();
        for (char c : text.toCharArray()) {
            String before = field.getValue();
            shown += c;
            // Each key sends the whole text typed so far, so typing "14" sends "1" and then "14".
            field.changeVariables(field, Collections.singletonMap(TextFieldConstants.VAR_CUR_TEXT, shown));
            // If the server changed the value in response, the browser would display the server's
            // text, so the next key is appended to that text instead.
            if (!Objects.equals(before, field.getValue())) {
                shown = field.getValue() == null ? "" : field.getValue();
            }
        }
        // Sending the "text" variable commits the displayed text, as leaving the field does.
        field.changeVariables(field, Collections.singletonMap("text", shown));
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so callers pass the
        // declaring class and not a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Button button(HasComponents parent, String caption) {
        // Depth-first search returning the first Button with the caption, or null when none
        // matches anywhere below the parent.
        for (Component child : parent) {
            if (child instanceof Button && caption.equals(child.getCaption())) {
                return (Button) child;
            }
            if (child instanceof HasComponents) {
                Button button = button((HasComponents) child, caption);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
