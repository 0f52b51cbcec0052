/*
 * Event describing an operation on entities of one class, optionally naming one affected entity or
 * a collection of them. All three constructors set the class and operation, and each fills at most
 * one of entity and entities, leaving the other null, so readers must check both. Each constructor
 * also flags the event to ignore user info.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.schema.AbstractEntity;

@Getter
public class EntitySetChangeEvent extends DravevanEvent {

    private final Class<? extends AbstractEntity> entityClass;
    private Collection<? extends AbstractEntity> entities;
    private AbstractEntity entity;
    private final EntitySetOperation operation;

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass, EntitySetOperation operation) {
        this.entityClass = entityClass;
        this.operation = operation;
        this.setIgnoreUserInfo(true);
    }

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass, EntitySetOperation operation, AbstractEntity entity) {
        this.entityClass = entityClass;
        this.operation = operation;
        this.entity = entity;
        this.setIgnoreUserInfo(true);
    }

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass, EntitySetOperation operation, Collection<? extends AbstractEntity> entities) {
        this.entityClass = entityClass;
        this.operation = operation;
        this.entities = entities;
        this.setIgnoreUserInfo(true);
    }

    @Override
    public String toString() {
        // Prints only the class and operation, leaving out the entity payload.
        return "EntitySetChangeEvent(" +
                "entityClass=" + getEntityClass() +
                ", operation=" + getOperation() +
                ')';
    }
}
