/*
 * Custom part of the device repository for queries and bulk updates that derived methods cannot
 * express. The changed-backup search uses QueryDSL, while the job-type updates and the deletes use
 * bulk JPQL that bypasses the persistence context, so Device objects that are already loaded keep
 * their old values. The finders that take attrs turn attribute names into a fetch graph, so
 * callers choose which associations load in the same query. Paged results go through
 * PageableExecutionUtils, which runs the count query only when the page content cannot give the
 * total.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import net.dravevan.business.database.repository.DeviceRepositoryCustom;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.JobType;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.QDevice;
import net.dravevan.unsorted.Util;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.transaction.annotation.Transactional;

public class DeviceRepositoryImpl extends QueryDslRepositorySupport implements DeviceRepositoryCustom {

    /**
     * Injected entity manager used for the hand-written JPQL and Criteria queries; the from()
     * calls go through the support class instead.
     */
    @PersistenceContext
    private EntityManager em;

    public DeviceRepositoryImpl() {
        // Sets Device as the domain type that from() queries start from.
        super(Device.class);
    }

    /**
     * A device qualifies when it has at least two backups and at least one backup that was created
     * or last saved within [since, until], bounds included. For example, with since 100 and until
     * 200, a backup created at 150 qualifies, but one created at 50 and last valid at 250 does
     * not.
     */
    @Override
    public Page<Device> findAllDevicesWithChangedBackupWithin(long since, long until, Pageable pageable) {

        QDevice device = QDevice.device;
        QBackup backup = QBackup.backup;

        // at least two backups
        BooleanExpression backupSizeFilter = device.backups.size().goe(2);

        // n-th backup created within [since; until]
        BooleanExpression createTimeFilter = backup.createTime.between(since, until);

        // n-th backup saved within [since; until]
        BooleanExpression lastValidTimeFilter = backup.lastValidTime.isNotNull()
                .and(backup.lastValidTime.between(since, until));

        // anyOf joins the two time filters with OR, so either timestamp is enough.
        BooleanExpression finalFilter = backupSizeFilter.and(Expressions.anyOf(createTimeFilter, lastValidTimeFilter));

        // The fetch join loads the backups together with their device, and distinct folds the
        // one-row-per-backup result back into one entry per device.
        List<Device> deviceList = from(device).leftJoin(device.backups, backup).fetchJoin()
                .where(finalFilter)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .distinct()
                .fetch();

        // The count repeats the join and filter without fetching; for example, with page size 20
        // and 7 devices on the first page, the total is taken as 7 and this supplier never runs.
        return PageableExecutionUtils.getPage(deviceList, pageable, () ->
                from(device).leftJoin(device.backups, backup)
                        .where(finalFilter)
                        .distinct()
                        .fetchCount());

    }

    /**
     * Sets the job type of the device with this address in the group's id and returns true only if
     * exactly one row changed. No match and several matches both give false, and in the second
     * case all of them are updated; the group must not be null because its id is read.
     */
    @Override
    @Transactional
    public boolean updateJobType(JobType jobType, final String address, final Group group) {
        Query query = em.createQuery("update Device d set d.jobType = (:jobType)" +
                                     "where d.address = (:address) and d.group.id = (:groupId)");
        query.setParameter("jobType", jobType);
        query.setParameter("address", address);
        query.setParameter("groupId", group.getId());
        return query.executeUpdate() == 1;
    }

    @Override
    @Transactional
    public int updateJobType(JobType jobType, Group group) {
        // Rows that already hold the job type are excluded, so the result counts only real
        // changes; a row with a null job type also fails the NOT condition, because comparing with
        // null yields unknown.
        Query query = em.createQuery("UPDATE Device d SET d.jobType = (:jobType) WHERE d.group = (:theGroup) " +
                                     "AND NOT (d.jobType = (:jobType))");
        query.setParameter("jobType", jobType);
        query.setParameter("theGroup", group);
        return query.executeUpdate();
    }

    @Override
    @Transactional
    public void delete(Long id) {
        // Wraps the id in a one-element set and drops the returned summary.
        this.delete(Collections.singleton(id));
    }

    @Override
    @Transactional
    public DeviceDeletionSummary delete(Collection<Device> devices) {
        // Converts the devices to their ids and takes the id-based path.
        return this.delete(Util.toIds(devices));
    }

    /**
     * Deletes the history jobs, backups and connections of the devices before the devices
     * themselves, so rows that point at a device are gone before its own row. Each count is the
     * number of rows the database reports for that step, and a runtime failure in a later step
     * rolls back the earlier ones too.
     */
    @Override
    @Transactional
    public DeviceDeletionSummary delete(Set<Long> deviceIds) {

        DeviceDeletionSummary.DeviceDeletionSummaryBuilder summaryBuilder = DeviceDeletionSummary.builder();

        // delete jobs
        Query deleteJobsQuery = em.createQuery("DELETE FROM DeviceHistoryJob j WHERE j.device.id IN (:ids)");
        deleteJobsQuery.setParameter("ids", deviceIds);
        int historyJobCount = deleteJobsQuery.executeUpdate();
        summaryBuilder.historyJobs(historyJobCount);

        // delete backups
        Query deleteBackupsQuery = em.createQuery("DELETE FROM Backup b WHERE b.device.id IN (:ids)");
        deleteBackupsQuery.setParameter("ids", deviceIds);
        int backupsCount = deleteBackupsQuery.executeUpdate();
        summaryBuilder.backups(backupsCount);

        // delete device connections
        Query deleteDeviceConnectionQuery = em.createQuery("DELETE FROM DeviceConnection dc WHERE dc.device.id IN (:ids)");
        deleteDeviceConnectionQuery.setParameter("ids", deviceIds);
        int connectionCount = deleteDeviceConnectionQuery.executeUpdate();
        summaryBuilder.connections(connectionCount);

        // delete devices
        Query deleteDevicesQuery = em.createQuery("DELETE FROM Device d WHERE d.id IN (:ids)");
        deleteDevicesQuery.setParameter("ids", deviceIds);
        int devicesCount = deleteDevicesQuery.executeUpdate();
        summaryBuilder.devices(devicesCount);

        return summaryBuilder.build();
    }

    /**
     * Attributes named in attrs are loaded through the fetch-graph hint and the others are treated
     * as lazy; a name that is not a Device attribute makes addAttributeNodes throw
     * IllegalArgumentException.
     */
    @Override
    public Page<Device> findAll(Collection<String> attrs, final Pageable pageable) {

        final EntityGraph<Device> entityGraph = this.em.createEntityGraph(Device.class);
        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        final TypedQuery<Device> query = this.em.createQuery("from Device", Device.class);
        query.setHint("javax.persistence.fetchgraph", entityGraph);
        query.setFirstResult(pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());

        return PageableExecutionUtils.getPage(query.getResultList(), pageable,
                () -> {
                    // The total counts every device, matching the unfiltered page query.
                    final CriteriaBuilder qb = this.em.getCriteriaBuilder();
                    final CriteriaQuery<Long> cq = qb.createQuery(Long.class);
                    cq.select(qb.count(cq.from(Device.class)));
                    return this.em.createQuery(cq).getSingleResult();
                });
    }

    /**
     * Returns null both when no device has the id and when the query yields more than one row, so
     * callers see null instead of an exception.
     */
    @Override
    public Device findById(final Long id, Collection<String> attrs) {

        final EntityGraph<Device> entityGraph = this.em.createEntityGraph(Device.class);
        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        final Query query = this.em.createQuery("from Device d where d.id=(:id)");
        query.setParameter("id", id);
        query.setHint("javax.persistence.fetchgraph", entityGraph);

        try {
            return (Device) query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            return null;
        }
    }

    /**
     * Works like findById but matches the address; null also covers several devices that share the
     * address.
     */
    @Override
    public Device findByAddress(String address, Collection<String> attrs) {

        final EntityGraph<Device> entityGraph = this.em.createEntityGraph(Device.class);
        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        final Query query = this.em.createQuery("from Device d where d.address=(:address)");
        query.setParameter("address", address);
        query.setHint("javax.persistence.fetchgraph", entityGraph);

        try {
            return (Device) query.getSingleResult();
        } catch (NoResultException | NonUniqueResultException e) {
            return null;
        }
    }

    @Override
    public Page<Device> findByDescription(String description, Collection<String> attrs, final Pageable pageable) {

        final EntityGraph<Device> entityGraph = this.em.createEntityGraph(Device.class);
        for (String attr : attrs) {
            entityGraph.addAttributeNodes(attr);
        }

        // Matches the upper-cased description against the pattern from DbUtils.toSearchString,
        // which the count query below rebuilds the same way.
        final TypedQuery<Device> query = this.em.createQuery("from Device d where upper(d.description) like (:descr)", Device.class);
        query.setParameter("descr", DbUtils.toSearchString(description));
        query.setHint("javax.persistence.fetchgraph", entityGraph);
        query.setFirstResult(pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());

        return PageableExecutionUtils.getPage(query.getResultList(), pageable,
                () -> {
                    // count only devices matching the description filter
                    final TypedQuery<Long> countQuery = this.em.createQuery(
                            "select count(d) from Device d where upper(d.description) like (:descr)", Long.class);
                    countQuery.setParameter("descr", DbUtils.toSearchString(description));
                    return countQuery.getSingleResult();
                });
    }

}
