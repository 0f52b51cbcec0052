package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;

/**
 * Condition deciding a component's state, e.g. whether a header button is enabled.
 */
@FunctionalInterface
public interface ComponentCondition extends Serializable {

    boolean eval();
}
