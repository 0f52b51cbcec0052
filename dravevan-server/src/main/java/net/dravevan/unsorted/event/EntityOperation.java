package net.dravevan.unsorted.event;

public enum EntityOperation {
    ADD,
    MODIFY,
    REMOVE
}
