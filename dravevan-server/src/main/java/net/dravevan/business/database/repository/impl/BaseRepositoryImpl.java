/*
 * Base repository for entities with Long ids that extends the QueryDSL-capable JPA repository and
 * replaces save, so a new entity gets its creation time before it is persisted.
 */
package net.dravevan.business.database.repository.impl;

import javax.persistence.EntityManager;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.AbstractEntity;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.QueryDslJpaRepository;
import org.springframework.transaction.annotation.Transactional;

public class BaseRepositoryImpl<T extends AbstractEntity>
        extends QueryDslJpaRepository<T, Long>
        implements BaseRepository<T> {

    private final JpaEntityInformation<T, ?> entityInformation;
    private final EntityManager em;

    public BaseRepositoryImpl(final JpaEntityInformation<T, Long> entityInformation, final EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityInformation = entityInformation;
        this.em = entityManager;
    }

    @Override
    @Transactional
    public <S extends T> S save(S entity) {
        // A new entity is persisted and returned as the same instance, while for an existing one
        // merge copies its state into a managed instance, so callers must use the returned object.
        if (entityInformation.isNew(entity)) {
            // creation time in epoch seconds
            entity.setCreateTime(System.currentTimeMillis() / 1000);
            em.persist(entity);
            return entity;
        } else {
            return em.merge(entity);
        }
    }

}
