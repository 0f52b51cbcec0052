/*
 * Base for all boot events; its constructor sets the ignore-user-info flag for every subclass, and
 * package access limits subclasses to this package.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class BootEvent extends DravevanEvent {
    BootEvent(){
        this.setIgnoreUserInfo(true);
    }
}
