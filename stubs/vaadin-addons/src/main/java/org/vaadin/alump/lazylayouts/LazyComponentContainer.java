// Stands in for the LazyLayouts add-on's LazyComponentContainer (org.vaadin.alump.lazylayouts): a container filled
// piece by piece on request.
package org.vaadin.alump.lazylayouts;

import com.vaadin.ui.ComponentContainer;

public interface LazyComponentContainer extends ComponentContainer {

    /**
     * No more components will be requested (e.g. the last page was added).
     */
    void disableLazyLoading();
}
