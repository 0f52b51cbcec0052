package net.dravevan.system.service;

/**
 * Service that does not depend on a group.
 */
public interface SystemService extends Service {
}
