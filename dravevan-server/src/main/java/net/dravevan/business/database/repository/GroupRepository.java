/*
 * Finds, counts and deletes groups, each call in a writable transaction.
 * findFirstByOrderByCreateTimeAsc returns the group with the earliest createTime.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface GroupRepository extends BaseRepository<Group> {

	Group findFirstByOrderByCreateTimeAsc();

	long count();

	Group findOne(Long id);

	void delete(Long id);

}
