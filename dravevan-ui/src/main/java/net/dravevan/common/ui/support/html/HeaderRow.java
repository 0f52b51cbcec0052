package net.dravevan.common.ui.support.html;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Renders as a tr row of header columns, in the order they were added.
 */
public class HeaderRow extends Element<HeaderRow> {

    private final List<HeaderColumn> columns = new ArrayList<>();

    public HeaderRow withColumn(@NonNull HeaderColumn column) {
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
        for (HeaderColumn column : this.columns) {
            content.append(column);
        }
        return content.toString();
    }
}
