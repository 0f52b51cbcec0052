package net.dravevan.common.ui.widget.grid;

import java.util.function.Supplier;

/**
 * Predefined count conditions. Each use gets a new condition instance, because the grid widget
 * sets its own count provider on it.
 */
public enum DefinedConditions {

    SELECTION_ONE(() -> new SelectionCountCondition(1, 1)),
    SELECTION_TWO(() -> new SelectionCountCondition(2, 2)),
    SELECTION_POSITIVE(() -> new SelectionCountCondition(1, Integer.MAX_VALUE)),
    ENTITY_COUNT_TWO_PLUS(() -> new EntityCountCondition(2, Integer.MAX_VALUE));

    private final Supplier<ComponentCondition> factory;

    DefinedConditions(Supplier<ComponentCondition> factory) {
        this.factory = factory;
    }

    public ComponentCondition createCondition() {
        return factory.get();
    }
}
