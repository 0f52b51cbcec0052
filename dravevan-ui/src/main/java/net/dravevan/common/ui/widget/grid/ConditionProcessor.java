package net.dravevan.common.ui.widget.grid;

import com.vaadin.ui.Component;

import lombok.NonNull;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Keeps conditions per component in insertion order; a component is enabled only if all of its
 * conditions pass.
 */
class ConditionProcessor {

    private final MultiValueMap<Component, ComponentCondition> conditions = new LinkedMultiValueMap<>(3);

    /**
     * Method add special component condition which evaluates the condition for the particular component
     *
     * @param component the component for which the condition should be evaluated
     * @param condition new condition
     */
    void add(@NonNull Component component, @NonNull ComponentCondition condition) {
        // Adding a further condition for the same component accumulates rather than replaces.
        this.conditions.add(component, condition);
    }

    /**
     * Method main in charge to evaluate all existing conditions.
     *
     * Note:
     * In case that the dependant value are changes elsewhere outside
     * of the View, evaluate should be called from such place.
     */
    void evaluate() {

        boolean passed;
        for (Component component: this.conditions.keySet()) {

            // All the conditions dependant on the current component should be passed
            // before the component will be enabled
            passed = true;
            // Stops at the first failing condition, so later conditions of that component are not
            // evaluated.
            for (ComponentCondition componentCondition: this.conditions.get(component)) {

                passed = componentCondition.eval();

                // If one condition didn't pass, other shouldn't be checked
                if (!passed) {
                    break;
                }
            }

            component.setEnabled(passed);
        }
    }

    public boolean isEmpty() {
        return this.conditions.isEmpty();
    }
}
