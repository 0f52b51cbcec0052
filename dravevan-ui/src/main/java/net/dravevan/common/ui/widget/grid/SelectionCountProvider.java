package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;

/**
 * Supplies the number of selected grid rows.
 */
@FunctionalInterface
interface SelectionCountProvider extends Serializable {

    int getSelectionCount();
}
