/*
 * Keeps services by name in two maps, one for system services and one for group services, filled
 * by the register methods and read by name or as collections. getService looks in the group map
 * first, so a name present in both maps resolves to the group service. Registration keeps the
 * first service seen for each name and logs a warning for later ones.
 */
package net.dravevan.system.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for services that are being used by one or more
 * states.
 */
public class ServiceRegistry {

    private static final Logger log = LoggerFactory.getLogger(ServiceRegistry.class);

    /**
     * ConcurrentHashMap rejects null keys, so registering a service whose getName returns null, or
     * looking up a null name, throws NullPointerException.
     */
    private Map<String, SystemService> systemServices = new ConcurrentHashMap<>();
    private Map<String, GroupService> groupServices = new ConcurrentHashMap<>();

    public Service getService(String serviceName) {

        Service service = getGroupService(serviceName);
        if (service != null) {
            return service;
        }

        return getSystemService(serviceName);
    }

    public SystemService getSystemService(String name) {
        return systemServices.get(name);
    }

    public GroupService getGroupService(String name) {
        return groupServices.get(name);
    }

    /**
     * values() is a live view of the map, so it reflects later registrations, and removing from it
     * removes from the registry.
     */
    public Collection<SystemService> getSystemServices() {
        return systemServices.values();
    }

    public Collection<GroupService> getGroupServices() {
        return groupServices.values();
    }

    public void registerSystemServices(Collection<SystemService> systemServices) {

        for (SystemService systemService : systemServices) {
            // Duplicates inside one input collection follow the same rule: registering A, B and
            // then A2, where A and A2 share a name, keeps A and warns about A2.
            if (!this.systemServices.containsKey(systemService.getName())) {
                this.systemServices.put(systemService.getName(), systemService);
                log.debug("System service '{}' registered", systemService.getName());
            } else {
                log.warn("System service won't be registered. ServiceRegister already has" +
                        " '{}' service registered", systemService.getName());
            }
        }
    }

    public void registerGroupServices(Collection<GroupService> groupServices) {

        for (GroupService groupService : groupServices) {
            if (!this.groupServices.containsKey(groupService.getName())) {
                this.groupServices.put(groupService.getName(), groupService);
                log.debug("Group service '{}' registered", groupService.getName());
            } else {
                log.warn("Group service won't be registered. ServiceRegister already has" +
                        " '{}' service registered.", groupService.getName());
            }
        }
    }

    @Override
    public String toString() {
        return "ServiceRegistry{" +
                "systemServices=" + Arrays.toString(systemServices.values().toArray()) +
                ", groupServices=" + Arrays.toString(groupServices.values().toArray()) +
                '}';
    }
}
