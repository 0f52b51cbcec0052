/*
 * Combines conditions with logical AND, evaluating them in insertion order and stopping at the
 * first that fails. An empty set evaluates to true.
 */
package net.dravevan.common.ui.widget.grid;

import java.util.LinkedHashSet;
import java.util.Set;

public class MultiCondition implements ComponentCondition {

    /**
     * A linked set keeps insertion order and drops conditions equal to one already added.
     */
    private Set<ComponentCondition> conditions = new LinkedHashSet<>();

    public MultiCondition add(DefinedConditions definedCondition) {
        // Creates a new condition from the predefined one on every call.
        this.conditions.add(definedCondition.createCondition());
        return this;
    }

    public MultiCondition add(ComponentCondition condition) {
        this.conditions.add(condition);

        return this;
    }

    @Override
    public boolean eval() {
        boolean passed = true;
        for (ComponentCondition componentCondition : this.conditions) {
            passed = componentCondition.eval();
            if (!passed) {
                // Later conditions are not evaluated once one fails.
                break;
            }
        }
        return passed;
    }

    Set<ComponentCondition> getConditions() {
        return this.conditions;
    }
}
