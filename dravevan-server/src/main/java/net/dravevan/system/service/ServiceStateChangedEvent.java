/*
 * Published by AbstractService after a successful start or a stop, carrying the affected service.
 */
package net.dravevan.system.service;

import net.dravevan.system.SystemEvent;

public class ServiceStateChangedEvent extends SystemEvent {

    private final Service service;

    protected ServiceStateChangedEvent(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

}
