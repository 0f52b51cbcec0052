// Stands in for the SwitchUI add-on's Switch (org.vaadin.teemu.switchui): an on/off toggle, rendered by the standard
// widget set as a CheckBox (style name "switch").
package org.vaadin.teemu.switchui;

import com.vaadin.ui.CheckBox;

public class Switch extends CheckBox {

    public Switch() {
        addStyleName("switch");
    }
}
