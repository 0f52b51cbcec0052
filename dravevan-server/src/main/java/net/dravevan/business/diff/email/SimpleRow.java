/*
 * Renders one table row: it opens a row tag, lets each column append its cell in the order the
 * builder received them, and closes the tag.
 */
package net.dravevan.business.diff.email;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

import static net.dravevan.business.diff.email.EmailTableUtils.*;

@Builder
class SimpleRow implements Row {

    /**
     * Set for empty lines skipped under ignoreEmptyLines; addContextRows counts these separately
     * in the separator.
     */
    private boolean ignored;

    @Singular
    @NonNull private Collection<Column> columns;

    @Override
    public void render(RenderContext context) {
        openTextRowTag(context.getTextColumnsBuilder());

        for (Column c : columns) {
            c.render(context);
        }

        closeTextRowTag(context.getTextColumnsBuilder());
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

}
