package net.dravevan.common.ui.widget.grid;

/**
 * Condition on the user's access, e.g. {@code () -> getRole() != Role.READ_ONLY}.
 */
@FunctionalInterface
public interface AccessCondition extends ComponentCondition {
}
