/*
 * Declares two operations: from() starts a typed JPA query over an entity path, and getBackup()
 * takes a query-builder Condition over BackupQuery and returns Backup entities.
 */
package net.dravevan.business.database.search;

import com.github.rutledgepaulv.qbuilders.conditions.Condition;
import com.querydsl.core.types.EntityPath;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.Collection;

import net.dravevan.query.BackupQuery;
import net.dravevan.schema.Backup;

public interface SearchEngine {

    <T> JPAQuery<T> from(EntityPath<T> path);

    Collection<Backup> getBackup(Condition<BackupQuery> query);
}
