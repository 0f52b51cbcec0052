/*
 * Builds a compact vertical block with no margin or spacing: a full-width separator with a top
 * margin style, then an "Optional" label pinned to the right.
 */
package net.dravevan.ui.widget;

import com.vaadin.ui.Alignment;

import net.dravevan.common.ui.widget.SeparatorHorizontal;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Simple separator layout containing horizontal separator and an "Optional" label.
 *
 */
public class OptionalSeparator extends MVerticalLayout {

    public OptionalSeparator() {
        this.withMargin(false);
        this.withSpacing(false);

        this.add(
                new SeparatorHorizontal().withStyleName("margin-top", "m", "full-width"));

        // Undefined width keeps the label as wide as its text, so the right alignment has a
        // visible effect.
        this.add(new MLabel("Optional").withWidthUndefined(), Alignment.MIDDLE_RIGHT);
    }

}
