package net.dravevan.service;

/**
 * Marker interface for private services.
 */
public interface PrivateService {
}
