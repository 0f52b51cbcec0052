package net.dravevan.common.ui.support.html;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Renders as a tr row of its columns, in the order they were added.
 */
public class Row extends Element<Row> {

    private final List<Column> columns = new ArrayList<>();

    public Row withColumn(@NonNull Column column) {
        this.columns.add(column);
        return this;
    }

    @Override
    String getTagName() {
        return "tr";
    }

    @Override
    String getElementContent() {
        StringBuilder content = new StringBuilder();
        for (Column column : this.columns) {
            content.append(column);
        }
        return content.toString();
    }
}
