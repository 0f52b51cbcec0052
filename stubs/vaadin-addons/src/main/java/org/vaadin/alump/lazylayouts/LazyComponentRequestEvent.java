// Stands in for the LazyLayouts add-on's LazyComponentRequestEvent (org.vaadin.alump.lazylayouts): the request for
// more components, naming the container to add them to.
package org.vaadin.alump.lazylayouts;

import java.util.EventObject;

public class LazyComponentRequestEvent extends EventObject {

    public LazyComponentRequestEvent(LazyComponentContainer source) {
        super(source);
    }

    public LazyComponentContainer getComponentContainer() {
        return (LazyComponentContainer) getSource();
    }
}
