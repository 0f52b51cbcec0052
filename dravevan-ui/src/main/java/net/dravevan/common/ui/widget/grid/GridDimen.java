package net.dravevan.common.ui.widget.grid;

import com.vaadin.server.Sizeable;

/**
 * Class which can properly manage specific grid dimensions based on the actual window size. The correct grid width
 * will be set to the grid when the browser windows size falls between the minimal and maximal width of this class
 */
public class GridDimen {

    /**
     * Matching range is above minWidth up to and including maxWidth, in browser pixels. gridWidth
     * is applied in unit to the whole widget.
     */
    private final int minWidth;
    private final int maxWidth;
    private final int gridWidth;
    private final Sizeable.Unit unit;

    public GridDimen(int minWidth, int maxWidth, int gridWidth, Sizeable.Unit unit) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.gridWidth = gridWidth;
        this.unit = unit;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public Sizeable.Unit getUnit() {
        return unit;
    }
}
