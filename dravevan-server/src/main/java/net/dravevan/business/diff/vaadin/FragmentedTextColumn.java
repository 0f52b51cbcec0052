/*
 * Renders one table cell whose line is made of escaped fragments, adding a background class to the
 * whole line when it matches a search.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

@Builder
public class FragmentedTextColumn implements Column {

    @NonNull
    @Singular
    private Collection<TextFragment> textFragments;
    private boolean matches;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        sb.append("<td style=\"white-space: pre;\">");
        sb.append("<div");
        if (matches) {
            sb.append(" class=\"").append("config-search-matching-line-bg").append("\"");
        }
        sb.append(">");

        // Fragments are appended in collection order, each emitting its own escaped and possibly
        // highlighted HTML.
        for (TextFragment tf : textFragments) {
            sb.append(tf.getHtmlString());
        }

        sb.append("</div>");
        sb.append("</td>");
    }
}
