// Stands in for the LazyLayouts add-on's LazyComponentProvider (org.vaadin.alump.lazylayouts): adds the next
// components to the container the event names, possibly later from another thread (through UI.access).
package org.vaadin.alump.lazylayouts;

import java.io.Serializable;

public interface LazyComponentProvider extends Serializable {

    void onLazyComponentRequest(LazyComponentRequestEvent event);
}
