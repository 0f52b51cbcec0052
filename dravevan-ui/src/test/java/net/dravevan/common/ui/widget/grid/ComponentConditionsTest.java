/*
 * Tests that grid header components are enabled by the conditions they were added with, mixing a
 * role check with selection and entity counts, and that ComponentStateProcessor pushes each
 * condition's result into its setter in add order, so later conditions see earlier results.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;

import java.util.Arrays;

import org.junit.Test;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComponentConditionsTest {

    /**
     * The lambdas read this field on each evaluation, so changing it changes the next result.
     */
    private String role = "ADMINISTRATOR";

    @Test
    public void headerComponentsFollowRoleSelectionAndEntityCount() {
        InMemoryGridWidget<Entry> grid = new InMemoryGridWidget<>(Entry.class);
        // Multi-selection lets two rows be selected, which separates SELECTION_ONE from
        // SELECTION_POSITIVE below.
        grid.withMultiSelectionModel();

        MButton edit = new MButton("Edit");
        // The assertions below expect Edit to need both a role other than READ_ONLY and exactly
        // one selected row.
        grid.addHeaderComponent(edit, new MultiCondition()
                .add((AccessCondition) () -> !role.equals("READ_ONLY"))
                .add(DefinedConditions.SELECTION_ONE));
        MButton delete = new MButton("Delete");
        grid.addHeaderComponent(delete, DefinedConditions.SELECTION_POSITIVE);
        MCheckBox multiDiff = new MCheckBox("Multi");
        grid.addHeaderComponent(multiDiff, DefinedConditions.ENTITY_COUNT_TWO_PLUS);

        Entry a = new Entry("a");
        Entry b = new Entry("b");
        grid.addEntity(a);
        grid.evaluateConditions();
        // One entity and no selection fail every count condition.
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(edit.isEnabled(), delete.isEnabled(), multiDiff.isEnabled()));

        grid.addEntity(b);
        grid.getGrid().select(a);
        grid.evaluateConditions();
        // Two entities and one selected row satisfy all three.
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(edit.isEnabled(), delete.isEnabled(), multiDiff.isEnabled()));

        grid.getGrid().select(b);
        grid.evaluateConditions();
        // Two selected rows break SELECTION_ONE but not SELECTION_POSITIVE.
        assertFalse(edit.isEnabled());
        assertTrue(delete.isEnabled());

        grid.getGrid().deselect(b);
        role = "READ_ONLY";
        // Back to one selected row, so only the READ_ONLY role keeps Edit disabled.
        grid.evaluateConditions();
        assertFalse(edit.isEnabled());
    }

    @Test
    public void stateProcessorPushesEachConditionIntoItsSetterInOrder() {
        Button save = new Button("Save");
        TextField name = new TextField();
        TextField description = new TextField();
        ComponentStateProcessor processor = new ComponentStateProcessor();
        processor.add(save,
                new ComponentStateProcessor.ConditionExecutor(() -> !role.equals("READ_ONLY"), save::setVisible),
                new ComponentStateProcessor.ConditionExecutor(() -> role.equals("ADMINISTRATOR"), save::setEnabled));
        // Reads save's enabled state, so it relies on save's executors running first; save was
        // added first, so it is applied first.
        processor.add(name, new ComponentStateProcessor.ConditionExecutor(() -> !save.isEnabled(), name::setReadOnly));
        // Follows name's read-only flag, set one step earlier in the same apply.
        processor.add(description, new ComponentStateProcessor.ConditionExecutor(name::isReadOnly, description::setReadOnly));

        processor.apply();
        assertTrue(save.isVisible() && save.isEnabled() && !name.isReadOnly() && !description.isReadOnly());

        // OPERATOR keeps Save visible but disables it, which makes both fields read-only within
        // the same apply.
        role = "OPERATOR";
        processor.apply();
        assertTrue(save.isVisible());
        assertFalse(save.isEnabled());
        assertTrue(name.isReadOnly() && description.isReadOnly());

        role = "READ_ONLY";
        processor.apply();
        assertFalse(save.isVisible());
    }

    public static class Entry {
        private final String name;

        public Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
