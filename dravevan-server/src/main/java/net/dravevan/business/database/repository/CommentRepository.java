/*
 * Read-only access to comments, each attachable to one of several entity kinds. Every kind has a
 * paged finder and a matching counter, and only delete runs in a writable transaction.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Comment;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface CommentRepository extends BaseRepository<Comment> {

	/**
	 * Page results already carry a total from an extra count query; the countAllBy methods return
	 * the count without loading a page.
	 */
	Page<Comment> findAllByBackupOrderByCreateTimeDesc(Backup backup, Pageable p);

	int countAllByBackup(Backup backup);

	Page<Comment> findAllByDeviceCredentialOrderByCreateTimeDesc(DeviceCredential dc, Pageable p);

	int countAllByDeviceCredential(DeviceCredential dc);

	Page<Comment> findAllByScheduleOrderByCreateTimeDesc(Schedule schedule, Pageable p);

	int countAllBySchedule(Schedule schedule);

	Page<Comment> findAllByDeviceOrderByCreateTimeDesc(Device device, Pageable p);

	int countAllByDevice(Device device);

	Page<Comment> findAllByTokenOrderByCreateTimeDesc(ApiToken apiToken, Pageable p);

	int countAllByToken(ApiToken apiToken);

	Page<Comment> findAllByTagOrderByCreateTimeDesc(Tag tag, Pageable p);

	int countAllByTag(Tag tag);

	Page<Comment> findAllByAccountOrderByCreateTimeDesc(SystemAccount account, Pageable p);

	int countAllByAccount(SystemAccount account);

	Page<Comment> findAllByEnablePasswordOrderByCreateTimeDesc(EnablePassword ep, Pageable p);

	int countAllByEnablePassword(EnablePassword ep);

	/**
	 * This finder and the next have no OrderBy, so their order comes only from the Pageable's sort
	 * and is otherwise unspecified.
	 */
	Page<Comment> findAllByAccountToTag(SystemAccountToTag satt, Pageable p);

	int countAllByAccountToTag(SystemAccountToTag satt);

	Page<Comment> findAllByConnectorConfigGroup(ConnectorConfigGroup ccg, Pageable p);

	int countAllByConnectorConfigGroup(ConnectorConfigGroup ccg);

	/**
	 * Overrides the read-only default so the delete can write.
	 */
	@Transactional
	void delete(Long commentId);
}
