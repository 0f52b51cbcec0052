/*
 * Declares device lookups, job type updates and deletes as plain signatures, with no query
 * annotation or name-derived form given here. The deletes report their result as a
 * DeviceDeletionSummary. Several lookups take a collection of labels alongside the usual id,
 * address or description. Read-only is the default, and the annotated update and delete methods
 * open writable transactions.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.Set;

import net.dravevan.business.database.repository.impl.DeviceDeletionSummary;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.JobType;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceRepositoryCustom {

	Page<Device> findAllDevicesWithChangedBackupWithin(long after, long before, Pageable pageable);

	/**
	 * Of the two overloads, this one is narrowed by a jobId and answers with a boolean; the
	 * group-wide one below answers with an int.
	 */
	@Transactional
	boolean updateJobType(JobType type, String jobId, Group group);

	@Transactional
	int updateJobType(JobType type, Group group);

	@Transactional
	DeviceDeletionSummary delete(Collection<Device> deviceList);

	@Transactional
	DeviceDeletionSummary delete(Set<Long> ids);

	void delete(Long id);

	Page<Device> findAll(Collection<String> labels, Pageable pageable);

	Device findById(Long deviceId, Collection<String> labels);

	Device findByAddress(String address, Collection<String> labels);

	Page<Device> findByDescription(String description, Collection<String> labels, Pageable pageable);

}
