/*
 * Builds QueryDSL JPA queries from the JPAQueryFactory that the Lombok builder supplies as the
 * only instance field. from() hands any entity path to that factory, so the caller gets a query
 * that selects rows of that entity, ready for further where or join clauses.
 */
package net.dravevan.business.database.search;

import com.github.rutledgepaulv.qbuilders.conditions.Condition;
import com.querydsl.core.types.EntityPath;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.Builder;

import net.dravevan.query.BackupQuery;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Backup;

@Builder
public class QueryDslJpaSearchEngine implements SearchEngine {

    private static Map<String, Class<? extends AbstractEntity>> entityClassMapping = new HashMap<>();

    static {
        entityClassMapping.put("backup", Backup.class);
    }

    private final JPAQueryFactory queryFactory;

    @Override
    public <T> JPAQuery<T> from(EntityPath<T> path) {
        // selectFrom uses the same path as both projection and source, so the query's result type
        // T is the entity type of the path.
        return queryFactory.selectFrom(path);
    }

    @Override
    public Collection<Backup> getBackup(Condition<BackupQuery> condition) {
        return null;
    }
}
