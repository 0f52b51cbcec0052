/*
 * A non-resizable window that announces a newer version, showing the version, a download link and
 * a scrollable description. Each show call rebuilds its content from scratch and then opens the
 * window through UiUtils. The version and url are escaped before being placed in HTML, and the
 * description is shown as preformatted text.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class NewerVersionWindow extends FWindow {

    private static final long serialVersionUID = -7905822629157219259L;

    /**
     * Reused across calls; show empties it first, so repeated calls do not stack content.
     */
    private final MVerticalLayout content = new MVerticalLayout();

    public NewerVersionWindow() {
        super();

        withCaption("Newer version available");
        this.withResizable(false);

        setContent(content);
    }

    /**
     * The url ends up as the href of a link that opens in a new tab; a null version or url prints
     * as an empty string.
     */
    public void show(String version, String url, String description) {

        this.content.removeAllComponents();

        // The description label uses PREFORMATTED mode, so its text is not parsed as HTML and
        // keeps its line breaks inside the fixed 600×400 pixel panel.
        this.content
                .add(new MLabel("Newer version: " + escapeHtml(version) + "<br>Download <a target=\"_blank\" href=\"" + escapeHtml(url) + "\">here</a>.")
                        .withWidthUndefined()
                        .withStyleName("text-center")
                        .withContentMode(ContentMode.HTML), Alignment.MIDDLE_CENTER)
                .add(new MPanel()
                        .withHeight(400, Sizeable.Unit.PIXELS)
                        .withWidth(600, Sizeable.Unit.PIXELS)
                        .withContent(
                                new MCssLayout()
                                        .withStyleName("margin", "s")
                                        .add(
                                                new MLabel()
                                                        .withContent(description)
                                                        .withStyleName("font-small")
                                                        .withContentMode(ContentMode.PREFORMATTED)
                                        )

                        )
                )
                .add(new MLabel().withContentMode(ContentMode.HTML).withWidthUndefined(), Alignment.MIDDLE_CENTER);

        UiUtils.showWindow(this, UI.getCurrent());
    }

    /**
     * A null input gives "". Each of &, <, >, " and ' is replaced by its entity, so the url cannot
     * end the double-quoted href. For example, a<"b becomes a&lt;&quot;b.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // Starts with the input length as capacity; the builder grows when entities make the
        // output longer.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
