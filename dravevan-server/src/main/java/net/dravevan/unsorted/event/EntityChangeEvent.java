/*
 * Event recording one operation on a single entity together with a class passed alongside it,
 * flagged to ignore user info.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;

@Getter
public class EntityChangeEvent extends DravevanEvent {

    private final EntityOperation operation;
    private final Object entity;
    private final Class clazz;

    public EntityChangeEvent(EntityOperation operation, Object entity, Class clazz) {
        this.operation = operation;
        this.entity = entity;
        this.clazz = clazz;

        // Flags the base event to ignore user info; toString still prints whatever getUserInfo
        // then returns.
        this.setIgnoreUserInfo(true);
    }

    @Override
    public String toString() {
        return "EntityChangeEvent{" +
                "entity=" + entity +
                ", userInfo=" + getUserInfo() +
                ", clazz=" + clazz +
                ", operation=" + getOperation() +
                '}';
    }
}
