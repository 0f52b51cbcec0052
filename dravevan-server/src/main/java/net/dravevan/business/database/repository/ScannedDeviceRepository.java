/*
 * Spring Data repository for ScannedDevice entities tied to a NetworkScanConfig. Each paged query
 * has a matching count query, and a caller needs both to show a page and its total. A bulk delete
 * clears one scan's results.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ScannedDeviceRepository extends BaseRepository<ScannedDevice> {

    /**
     * Pageable supplies the offset, size and sort, but a List is returned, so the total comes from
     * countScannedDevices.
     */
    @Query("SELECT s FROM ScannedDevice s WHERE s.scanConfig = :config")
    List<ScannedDevice> pageScannedDevices(@Param("config") NetworkScanConfig config, Pageable pageable);

    /**
     * LIKE compares against the upper-cased address, so the caller must pass upper-case text with
     * its own wildcards. For example, "%10.0%" matches the address 10.0.0.5.
     */
    @Query("SELECT s FROM ScannedDevice s WHERE s.scanConfig = :config AND UPPER(s.address) LIKE :searchText")
    List<ScannedDevice> pageScannedDevices(@Param("config") NetworkScanConfig config, @Param("searchText") String searchText, Pageable pageable);

    @Query("SELECT COUNT(s) FROM ScannedDevice s WHERE s.scanConfig = :config")
    int countScannedDevices(@Param("config") NetworkScanConfig config);

    /**
     * Uses the same filter as the search page query, so the two must be changed together for
     * totals to match.
     */
    @Query("SELECT COUNT(s) FROM ScannedDevice s WHERE s.scanConfig = :config AND UPPER(s.address) LIKE :searchText")
    int countScannedDevices(@Param("config") NetworkScanConfig config, @Param("searchText") String searchText);

    /**
     * A single JPQL delete statement that removes every device of the scan config without loading
     * them; returns the rows deleted.
     */
    @Modifying
    @Query("DELETE FROM ScannedDevice s WHERE s.scanConfig = ?1")
    int deleteAll(NetworkScanConfig config);
}
