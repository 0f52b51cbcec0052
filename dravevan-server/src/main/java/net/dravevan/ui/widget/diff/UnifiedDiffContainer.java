/*
 * Shows a unified diff of two text versions as an HTML table, with info widgets for the original
 * and revised sides in a row above it. The component is a vertical stack of that info row and the
 * diff area, and render rebuilds only the diff area.
 */
package net.dravevan.ui.widget.diff;

import com.github.difflib.algorithm.DiffException;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;

import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.vaadin.VaadinDiffRenderer;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

class UnifiedDiffContainer extends CustomComponent implements DiffContainer {

    private final MHorizontalLayout infoLayout = new MHorizontalLayout();
    private final CssLayout diffLayout = new MCssLayout().withFullWidth();

    UnifiedDiffContainer() {
        setCompositionRoot(
                new MVerticalLayout()
                        .withMargin(false)
                        .add(infoLayout)
                        .add(diffLayout)
        );
    }

    @Override
    public void addOriginalLinesInfo(DiffEntityInfoWidget info) {
        // Index 0 puts the original-side info first in the row, even if it is added after the
        // revised-side info.
        infoLayout.addComponent(info, 0);
    }

    @Override
    public void addRevisedLinesInfo(DiffEntityInfoWidget info) {
        infoLayout.addComponent(info);
    }

    @Override
    public void render(String origBackup, String revBackup, DiffContext context) {
        // Clearing first makes each call replace the previous diff instead of stacking a second
        // one below it.
        diffLayout.removeAllComponents();
        String content;
        try {
            content = VaadinDiffRenderer.unifiedDiffTable(origBackup, revBackup, context);
        } catch (DiffException e) {
            // On failure the error text takes the place of the table, in the same HTML label.
            content = "Error occurs while generating diff. " + e.getMessage();
        }

        diffLayout.addComponent(new MLabel()
                .withContentMode(ContentMode.HTML)
                .withContent(content));
    }

}
