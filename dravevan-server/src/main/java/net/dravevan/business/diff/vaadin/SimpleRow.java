/*
 * A table row that wraps its columns in a tr element and carries an ignored flag.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

class SimpleRow implements Row {

    private boolean ignored;
    @NonNull
    private Collection<Column> columns;

    @Builder
    SimpleRow(boolean ignored, @NonNull @Singular Collection<Column> columns) {
        this.ignored = ignored;
        this.columns = columns;
    }

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        sb.append("<tr>");
        // Columns render in iteration order into the same builder and share one context.
        for (Column c : columns) {
            c.render(sb, context);
        }
        sb.append("</tr>");
    }

    @Override
    public boolean isIgnored() {
        return this.ignored;
    }

}
