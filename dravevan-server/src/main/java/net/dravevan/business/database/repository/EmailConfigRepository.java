/*
 * Adds no operations of its own. The interface-level @Transactional has no readOnly flag, so each
 * inherited call runs in a writable transaction.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.EmailConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface EmailConfigRepository extends BaseGroupRepository<EmailConfig> {
}
