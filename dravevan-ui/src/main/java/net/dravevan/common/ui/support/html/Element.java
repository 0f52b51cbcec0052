package net.dravevan.common.ui.support.html;

import java.util.ArrayList;
import java.util.Collection;

/**
 * HTML element rendered by {@link #toString()} as {@code <tag attributes style="...">content</tag>}.
 *
 * @param <T> the element's own type, returned by the fluent methods
 */
public abstract class Element<T extends Element<T>> {

    /**
     * Declarations joined with ';'; null leaves the style attribute out.
     */
    private String style;

    /**
     * Appends a declaration, so withStyle("a:1").withStyle("b:2") gives style="a:1;b:2".
     */
    @SuppressWarnings("unchecked")
    public T withStyle(String style) {
        this.style = this.style == null ? style : this.style + ";" + style;
        return (T) this;
    }

    abstract String getTagName();

    abstract String getElementContent();

    /**
     * Each entry carries its own leading space.
     */
    Collection<String> buildAttributes() {
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder("<").append(getTagName());
        buildAttributes().forEach(html::append);
        if (style != null) {
            html.append(" style=\"").append(style).append("\"");
        }
        return html.append(">")
                .append(getElementContent())
                .append("</").append(getTagName()).append(">")
                .toString();
    }
}
