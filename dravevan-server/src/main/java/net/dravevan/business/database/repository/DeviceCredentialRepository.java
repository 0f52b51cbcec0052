/*
 * Reads device credentials for listing, searching and paging, and its only declared write is the
 * annotated delete. The searched pageDeviceCredentials returns a bare List slice with no total, so
 * a caller that needs one pairs it with countDeviceCredentials, which repeats the same filter. The
 * overload without search text returns a Page, for which Spring Data runs its own count.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.dravevan.schema.DeviceCredential;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceCredentialRepository extends BaseGroupRepository<DeviceCredential> {

    Collection<DeviceCredential> findAll();

    DeviceCredential findOne(Long id);

    @Transactional
    void delete(Iterable<DeviceCredential> credentials);

    Set<DeviceCredential> findByUsername(String username);

    /**
     * searchText is compared as given against upper-cased columns, so it must arrive upper-cased
     * and with wildcards, e.g. %ADMIN%. A null searchText matches every row, and casting
     * usedByCount to text lets %3% hit counts of 3, 13 or 30.
     */
    @Query("" +
            "SELECT " +
            "c " +
            "FROM " +
            "DeviceCredential c " +
            "WHERE " +
            "(:searchText IS NULL OR " +
            "UPPER(c.username) LIKE :searchText OR " +
            "UPPER(c.description) LIKE :searchText OR " +
            "CAST(c.usedByCount AS string) LIKE :searchText)")
    List<DeviceCredential> pageDeviceCredentials(
            @Param(value = "searchText") String searchText,
            Pageable pageable);

    @Query("SELECT c FROM DeviceCredential c")
    Page<DeviceCredential> pageDeviceCredentials(Pageable pageable);

    @Query("" +
            "SELECT " +
            "COUNT(c) " +
            "FROM " +
            "DeviceCredential c " +
            "WHERE " +
            "(:searchText IS NULL OR " +
            "UPPER(c.username) LIKE :searchText OR " +
            "UPPER(c.description) LIKE :searchText OR " +
            "CAST(c.usedByCount AS string) LIKE :searchText)")
    int countDeviceCredentials(@Param(value = "searchText") String searchText);

    Collection<DeviceCredential> findAll(Iterable<Long> ids);

	long count();

}
