/*
 * Passes when the provider's current selection count lies in the inclusive range from min to max;
 * with min 1 and max 1, exactly one row must be selected. setProvider must be called before eval,
 * since no provider is set at construction.
 */
package net.dravevan.common.ui.widget.grid;

public class SelectionCountCondition implements ComponentCondition {

    private SelectionCountProvider provider;
    private final int min;
    private final int max;

    public SelectionCountCondition(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean eval() {

        int selectionCount = this.provider.getSelectionCount();

        return this.min <= selectionCount && selectionCount <= this.max;
    }

    void setProvider(SelectionCountProvider provider) {
        this.provider = provider;
    }

}
