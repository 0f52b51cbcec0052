package net.dravevan.service;

/**
 * Marker interface for public services.
 */
public interface PublicService {
}
