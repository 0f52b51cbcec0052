/*
 * Static helpers that append fixed HTML fragments to a caller's StringBuilder to lay out a diff
 * table: a bordered outer wrapper, a horizontally scrolling inner wrapper offset from the left
 * edge, number and text cells, and a per-line marker. Most helpers emit only opening tags, so
 * callers close them with the shared close-tag constants in reverse order. The scroll cover and
 * marker divs close themselves. Each line's colour class and marker come from its ColumnType.
 */
package net.dravevan.business.diff.vaadin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.dravevan.business.diff.AbstractHtmlUtils;
import net.dravevan.business.diff.ColumnType;

/**
 * HTML fragment helpers for the Vaadin diff table.
 */
abstract class VaadinTableUtils extends AbstractHtmlUtils {
    static final String HTML_DIV_CLOSE_TAG = "</div>";
    static final String HTML_TD_CLOSE_TAG = "</td>";

    /**
     * Fixed 3em, unselectable, centred box for the per-line marker; the marker is inserted as
     * given, so it must already be HTML.
     */
    private static final String TEXT_COLUMN_PREFIX_TEMPLATE = "<div style=\"display:inline-block;-webkit-user-select: none;-moz-user-select: none;" +
            "-ms-user-select: none;user-select: none;width:3em;text-align:center;\">%s</div>";

    /**
     * Widths go through %f, so 2.5 becomes 2.500000em; numColTdOpen formats with Locale.ROOT so
     * the decimal separator is always a dot, as CSS needs.
     */
    private static final String NUM_COL_TD_OPEN_FORMAT = "<td style=\"width:%fem;margin-left:%fem;position:absolute;" +
            "left:0;text-align: center;-webkit-user-select: none;-moz-user-select: none;" +
            "-ms-user-select: none;user-select: none;\">";

    private static final String NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS = "<div style=\"width:100%;display:inline-block;\" class=\"backup-table-color-num-col\">";

    private static final String TEXT_COL_TD_OPEN = "<td style=\"white-space: pre;\">";

    private static final String TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT = "<div class=\"%s\">";

    static void numColTdOpen(StringBuilder sb, float width, float marginLeft) {
        sb.append(String.format(Locale.ROOT, NUM_COL_TD_OPEN_FORMAT, width, marginLeft));
    }

    static void numColDivOpen(StringBuilder sb) {
        sb.append(NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS);
    }

    static void textColTdOpen(StringBuilder sb) {
        sb.append(TEXT_COL_TD_OPEN);
    }

    /**
     * COMMON maps to an empty string, so common lines get class="" and no background colour class.
     */
    private static Map<ColumnType, String> COL_TYPE_COLOR_CLASS_MAPPING = new HashMap<>();
    static {
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.INSERT, "backup-table-bg-color-col-add");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.DELETE, "backup-table-bg-color-col-remove");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.CHANGE, "backup-table-bg-color-col-change");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.VOID, "backup-table-bg-color-col-void");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.HIDDEN, "backup-table-bg-color-col-separator");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.COMMON, "");
    }

    static void textColDivOpen(StringBuilder sb, ColumnType colType) {
        sb.append(String.format(TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT, COL_TYPE_COLOR_CLASS_MAPPING.get(colType)));
    }

    private static final String OUTER_WRAPPER_DIV_COLOR_CLASS = "<div style=\"position:relative;border-radius:0;" +
            "border-style:solid;border-width:1px;\" class=\"backup-table-border-color\">";

    /**
     * Absolutely placed at the bottom-left of the relatively positioned outer wrapper with the
     * number-column colour class; unlike the open helpers it closes its own div.
     */
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE = "<div style=\"width:%fem;height:2em;" +
            "position:absolute;left:0;bottom:0;\" class=\" backup-table-color-num-col\"></div>";

    /**
     * %% yields a literal percent sign; one value both narrows the width and shifts the box right,
     * e.g. 3 gives calc(100% - 3.000000em) and margin-left:3.000000em, leaving a strip of that
     * width on the left.
     */
    private static final String INNER_WRAPPER_DIV_TEMPLATE = "<div style=\"width:calc(100%% - %fem);" +
            "margin-left:%fem;white-space: nowrap;overflow-x:auto;\">";

    static void outerWrapperDivOpen(StringBuilder sb) {
        sb.append(OUTER_WRAPPER_DIV_COLOR_CLASS);
    }

    static void scrollCoverDiv(StringBuilder sb, float width) {
        sb.append(String.format(Locale.ROOT, SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, width));
    }

    static void innerWrapperDivOpen(StringBuilder sb, float widthSubtraction) {
        sb.append(String.format(Locale.ROOT, INNER_WRAPPER_DIV_TEMPLATE, widthSubtraction, widthSubtraction));
    }

    static void textColumnPrefixLine(StringBuilder sb, ColumnType colType) {
        // INSERT shows +, DELETE shows -, and every other type a non-breaking space, so each line
        // keeps an equal-width marker box.
        switch (colType) {
            case INSERT:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "+"));
                break;
            case DELETE:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "-"));
                break;
            default:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "&nbsp;"));
        }
    }
}
