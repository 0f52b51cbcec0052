/*
 * Re-runs the condition processor each time the grid's selection changes, and also when evaluate
 * is called directly, so selection-based conditions stay current.
 */
package net.dravevan.common.ui.widget.grid;

import com.vaadin.event.SelectionEvent;

class SelectionEvaluationTrigger implements EvaluationTrigger, SelectionEvent.SelectionListener {

    private final ConditionProcessor conditionProcessor;

    @Override
    public void evaluate() {
        this.conditionProcessor.evaluate();
    }

    @Override
    public void select(SelectionEvent event) {
        evaluate();
    }

    public SelectionEvaluationTrigger(ConditionProcessor conditionProcessor) {
        this.conditionProcessor = conditionProcessor;
    }
}
