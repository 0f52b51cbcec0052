/*
 * Holds render settings copied from a DiffContext, plus the buffers that rows and columns append
 * to while one table is rendered. from copies only the prefix flag, the table type and the
 * inline-color flag. columnWidth stays 0 until buildDefaultTable sets it. Each instance gets its
 * own builders, so using one context per table keeps outputs apart.
 */
package net.dravevan.business.diff.email;

import lombok.Builder;

import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;

@Builder
public class RenderContext {

    private boolean prefixed;
    private TableType tableType;
    private boolean inlineColors;
    private float columnWidth;

    private final StringBuilder numColumnsBuilder = new StringBuilder();
    private final StringBuilder textColumnsBuilder = new StringBuilder();

    public static RenderContext from(DiffContext diffContext) {
        return builder()
                .inlineColors(diffContext.isInlineColors())
                .tableType(diffContext.getTableType())
                .prefixed(diffContext.isChangePrefixed())
                .build();
    }

    public boolean isPrefixed() {
        return prefixed;
    }

    public TableType getTableType() {
        return tableType;
    }

    public boolean isInlineColors() {
        return inlineColors;
    }

    public float getColumnWidth() {
        return columnWidth;
    }

    public StringBuilder getNumColumnsBuilder() {
        return numColumnsBuilder;
    }

    public StringBuilder getTextColumnsBuilder() {
        return textColumnsBuilder;
    }

    public void setColumnWidth(float columnWidth) {
        this.columnWidth = columnWidth;
    }

}
