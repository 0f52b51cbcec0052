/*
 * Table data cell: a td element whose content is the given string, which getValue also returns.
 */
package net.dravevan.common.ui.support.html;

public class Column extends Element<Column> {

    private final String value;

    @Override
    String getTagName() {
        return "td";
    }

    @Override
    String getElementContent() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public Column(String value) {
        this.value = value;
    }

}
