// Stands in for the Viritin add-on's MMarginInfo (org.vaadin.viritin.layouts): MarginInfo set per axis.
package org.vaadin.viritin.layouts;

import com.vaadin.shared.ui.MarginInfo;

public class MMarginInfo extends MarginInfo {

    public MMarginInfo(boolean vertical, boolean horizontal) {
        super(vertical, horizontal, vertical, horizontal);
    }
}
