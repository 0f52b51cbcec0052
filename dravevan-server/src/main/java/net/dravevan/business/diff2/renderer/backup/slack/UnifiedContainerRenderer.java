/*
 * Writes unified diff rows into a StringBuilder as plain text, one newline-terminated line per
 * row. Common lines get a two-space prefix, deletions a "-" and insertions a "+", while a
 * collapsed range becomes a "= [n lines hidden]" marker. Opening and closing the container add
 * nothing around the rows.
 */
package net.dravevan.business.diff2.renderer.backup.slack;

import java.util.List;

import net.dravevan.business.diff2.generator.rows.unified.CommonUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.DeleteUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.InsertUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.SeparatorUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.container.AbstractUnifiedContainerRenderer;

final class UnifiedContainerRenderer extends AbstractUnifiedContainerRenderer<StringBuilder, BackupDiffRendererContext> {

    @Override
    public void openContainer(StringBuilder resultBuilder, BackupDiffRendererContext rendererContext, List<UnifiedRow> rows) {

    }

    /**
     * This override replaces the base class's factory dispatch, which matters because this class
     * is built without a row renderer factory supplier and the inherited renderRows would throw
     * IllegalStateException.
     */
    @Override
    public void renderRows(StringBuilder resultBuilder, BackupDiffRendererContext rendererContext, List<UnifiedRow> rows) {
        rows.forEach(unifiedRow -> {
            // Each case casts to the concrete row class matching getRowType, so a row whose type
            // and class disagree throws ClassCastException; a type not listed here writes nothing.
            switch (unifiedRow.getRowType()) {
                case COMMON:
                    CommonUnifiedRow commonUnifiedRow = (CommonUnifiedRow) unifiedRow;
                    // An empty common line is written as a bare "\n" with no trailing spaces,
                    // while "abc" becomes "  abc\n".
                    if (!commonUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("  ");
                        resultBuilder.append(commonUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                case DELETE:
                    DeleteUnifiedRow deleteUnifiedRow = (DeleteUnifiedRow) unifiedRow;
                    // An empty deletion is written as "-\n" rather than "- \n", while "abc"
                    // becomes "- abc\n".
                    if (deleteUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("-");
                    } else {
                        resultBuilder.append("- ");
                        resultBuilder.append(deleteUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                case INSERT:
                    InsertUnifiedRow insertUnifiedRow = (InsertUnifiedRow) unifiedRow;
                    // An empty insertion is written as "+\n" rather than "+ \n", while "abc"
                    // becomes "+ abc\n".
                    if (insertUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("+");
                    } else {
                        resultBuilder.append("+ ");
                        resultBuilder.append(insertUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                case SEPARATOR:
                    SeparatorUnifiedRow separatorUnifiedRow = (SeparatorUnifiedRow) unifiedRow;
                    // A separator covering 12 rows, for example, renders as "= [12 lines
                    // hidden]\n".
                    resultBuilder.append("= [").append(separatorUnifiedRow.getHiddenRowsCount())
                            .append(" lines hidden]\n");
                    break;
            }
        });
    }

    @Override
    public void closeContainer(StringBuilder resultBuilder, BackupDiffRendererContext rendererContext, List<UnifiedRow> rows) {

    }
}
