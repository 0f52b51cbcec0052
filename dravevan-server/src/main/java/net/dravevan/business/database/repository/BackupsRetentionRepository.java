/*
 * Reads the single retention-settings row; if more than one row exists, getRetention fails.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.BackupsRetention;

import org.springframework.data.jpa.repository.Query;

public interface BackupsRetentionRepository extends BaseRepository<BackupsRetention> {

	@Query("SELECT r FROM BackupsRetention r")
	BackupsRetention getRetention();
}
