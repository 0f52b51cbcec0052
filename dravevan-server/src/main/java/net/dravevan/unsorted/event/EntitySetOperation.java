package net.dravevan.unsorted.event;

public enum EntitySetOperation {
    ADD,
    REMOVE,
    MODIFY,
    ADD_AND_REMOVE
}
