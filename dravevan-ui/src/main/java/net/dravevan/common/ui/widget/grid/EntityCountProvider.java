package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;

/**
 * Supplies the number of entities the grid holds.
 */
@FunctionalInterface
interface EntityCountProvider extends Serializable {

    int count();
}
