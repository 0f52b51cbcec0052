/*
 * Renders the diff text cell, adding a prefix chosen by column type when the DiffContext asks for
 * change prefixes.
 */
package net.dravevan.business.diff.email;

import java.util.Objects;

import lombok.Builder;

import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.DiffContext;

import static net.dravevan.business.diff.email.EmailTableUtils.*;

@Builder
public class TextCol implements Column {

    private final String text;
    private final ColumnType colType;
    private final DiffContext diffContext;

    @Override
    public void render(RenderContext context) {
        StringBuilder sb = context.getTextColumnsBuilder();

        // The prefix flag is read from the DiffContext given at build time, not from the
        // RenderContext.
        if (diffContext.isChangePrefixed()) {
            textColumnPrefixLine(sb, colType);
        }

        openTextColumnTag(sb, colType);

        // Null or empty text is written through emptyCharColumn instead of being appended.
        if (Objects.nonNull(text) && !text.isEmpty()) {
            sb.append(text);
        } else {
            emptyCharColumn(sb);
        }

        closeTextColumnTag(sb);
    }

}
