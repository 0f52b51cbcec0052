package net.dravevan.common.ui.widget.grid;

/**
 * Source of events on which the conditions are evaluated again.
 */
interface EvaluationTrigger {

    void evaluate();
}
