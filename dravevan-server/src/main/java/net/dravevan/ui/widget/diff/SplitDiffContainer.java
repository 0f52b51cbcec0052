/*
 * Shows a diff as two side-by-side columns, original on the left and revised on the right, each
 * holding an info area above a borderless panel. render clears both panels, asks
 * VaadinDiffRenderer for a pair of HTML tables and places each in an HTML label. If diff
 * generation throws DiffException, both sides show the same error text instead. The info areas are
 * never cleared by render, so each add call appends another widget.
 */
package net.dravevan.ui.widget.diff;

import com.github.difflib.algorithm.DiffException;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;

import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.vaadin.VaadinDiffRenderer;
import net.dravevan.common.ui.Tuple;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SplitDiffContainer extends CustomComponent implements DiffContainer {

    private final MCssLayout originalInfoLayout = new MCssLayout();

    private final MCssLayout revisedInfoLayout = new MCssLayout();

    private final CssLayout origLayout = new MCssLayout().withFullWidth();

    private final CssLayout revLayout = new MCssLayout().withFullWidth();

    /**
     * Package-private, so only code in this package can create the container.
     */
    SplitDiffContainer() {
        setCompositionRoot(new MHorizontalLayout().withFullWidth()
                .add(new MVerticalLayout().withMargin(false).add(originalInfoLayout)
                        .add(new MPanel().withStyleName("borderless").withContent(origLayout)))
                .add(new MVerticalLayout().withMargin(false).add(revisedInfoLayout)
                        .add(new MPanel().withStyleName("borderless").withContent(revLayout))));
    }

    @Override
    public void addOriginalLinesInfo(DiffEntityInfoWidget info) {
        originalInfoLayout.add(info);
    }

    @Override
    public void addRevisedLinesInfo(DiffEntityInfoWidget info) {
        revisedInfoLayout.add(info);
    }

    @Override
    public void render(String origBackup, String revBackup, DiffContext context) {
        // prepare layouts
        origLayout.removeAllComponents();
        revLayout.removeAllComponents();

        // generate diff
        String origContent;
        String revContent;
        // splitDiffTable returns the original side's HTML as X and the revised side's HTML as Y.
        try {
            final Tuple<String, String> tables = VaadinDiffRenderer.splitDiffTable(origBackup, revBackup, context);
            origContent = tables.getX();
            revContent = tables.getY();
        } catch (DiffException e) {
            // Both columns get the same message, so the layout keeps two columns even when diff
            // generation fails.
            origContent = "Error occurs while generating diff. " + e.getMessage();
            revContent = "Error occurs while generating diff. " + e.getMessage();
        }

        // render html
        origLayout.addComponent(new MLabel().withContentMode(ContentMode.HTML).withContent(origContent));
        revLayout.addComponent(new MLabel().withContentMode(ContentMode.HTML).withContent(revContent));
    }
}
