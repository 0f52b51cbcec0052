package net.dravevan.business.diff.email;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.dravevan.business.diff.AbstractHtmlUtils;
import net.dravevan.business.diff.ColumnType;

/**
 * HTML fragment helpers for the email diff table. Mail clients ignore style sheets, so every style is inline.
 */
abstract class EmailTableUtils extends AbstractHtmlUtils {

    /**
     * True yields the opening span and false the closing one. The diff generator wraps changed text within a line
     * with them.
     */
    static final Function<Boolean, String> ADD_TAG_INLINE = f -> f ? "<span style=\"background-color: #96d349;\">" : "</span>";
    static final Function<Boolean, String> REMOVE_TAG_INLINE = f -> f ? "<span style=\"background-color: #f0b9bb;\">" : "</span>";

    /**
     * A line that holds nothing but a highlighted run of whitespace.
     */
    static final Pattern ADD_TAG_WHITESPACE_PATTERN_INLINE = whitespacePattern(ADD_TAG_INLINE);
    static final Pattern REMOVE_TAG_WHITESPACE_PATTERN_INLINE = whitespacePattern(REMOVE_TAG_INLINE);

    private static final String TABLE_OPEN = "<table cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;"
            + "border: 1px solid #d0d0d0;font-family: Consolas, 'Courier New', monospace;font-size: 13px;\">";
    private static final String NUMBER_COLUMN_OPEN = "<td style=\"padding: 0 5px;text-align: right;white-space: nowrap;"
            + "color: #808080;background-color: #f5f5f5;border-right: 1px solid #d0d0d0;\">";
    private static final String TEXT_COLUMN_OPEN_FORMAT = "<td style=\"padding: 0 5px;white-space: pre;%s\">";
    private static final String PREFIX_COLUMN_FORMAT = "<td style=\"width: 20px;text-align: center;%s\">%s</td>";

    /**
     * COMMON has no background colour.
     */
    private static final Map<ColumnType, String> COL_TYPE_BACKGROUND = new EnumMap<>(ColumnType.class);
    static {
        COL_TYPE_BACKGROUND.put(ColumnType.INSERT, "background-color: #e6ffe6;");
        COL_TYPE_BACKGROUND.put(ColumnType.DELETE, "background-color: #ffe9ea;");
        COL_TYPE_BACKGROUND.put(ColumnType.CHANGE, "background-color: #fff8c5;");
        COL_TYPE_BACKGROUND.put(ColumnType.VOID, "background-color: #f0f0f0;");
        COL_TYPE_BACKGROUND.put(ColumnType.HIDDEN, "background-color: #e8eef7;color: #606060;");
        COL_TYPE_BACKGROUND.put(ColumnType.COMMON, "");
    }

    /**
     * One cell of an email diff table row; it appends to the context's text builder.
     */
    interface Column {
        void render(RenderContext context);
    }

    /**
     * One row of an email diff table.
     */
    interface Row {
        void render(RenderContext context);

        boolean isIgnored();
    }

    private static Pattern whitespacePattern(Function<Boolean, String> tag) {
        return Pattern.compile(Pattern.quote(tag.apply(true)) + "\\s*" + Pattern.quote(tag.apply(false)));
    }

    static void openTableTag(StringBuilder sb) {
        sb.append(TABLE_OPEN);
    }

    static void closeTableTag(StringBuilder sb) {
        sb.append("</table>");
    }

    static void openTextRowTag(StringBuilder sb) {
        sb.append("<tr>");
    }

    static void closeTextRowTag(StringBuilder sb) {
        sb.append("</tr>");
    }

    static void openNumberColumnTag(StringBuilder sb) {
        sb.append(NUMBER_COLUMN_OPEN);
    }

    static void closeNumberColumnTag(StringBuilder sb) {
        sb.append("</td>");
    }

    static void openTextColumnTag(StringBuilder sb, ColumnType colType) {
        sb.append(String.format(TEXT_COLUMN_OPEN_FORMAT, COL_TYPE_BACKGROUND.get(colType)));
    }

    static void closeTextColumnTag(StringBuilder sb) {
        sb.append("</td>");
    }

    /**
     * A cell of its own before the text cell: "+" for INSERT, "-" for DELETE, blank otherwise.
     */
    static void textColumnPrefixLine(StringBuilder sb, ColumnType colType) {
        String prefix;
        switch (colType) {
            case INSERT:
                prefix = "+";
                break;
            case DELETE:
                prefix = "-";
                break;
            default:
                prefix = "&nbsp;";
        }
        sb.append(String.format(PREFIX_COLUMN_FORMAT, COL_TYPE_BACKGROUND.get(colType), prefix));
    }

    static void emptyCharColumn(StringBuilder sb) {
        sb.append("&nbsp;");
    }
}
