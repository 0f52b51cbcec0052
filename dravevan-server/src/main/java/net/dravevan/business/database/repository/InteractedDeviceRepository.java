/*
 * Lists and counts the devices recorded for one interaction output group, with an optional search
 * over address and description, and bulk-removes them by output group. The page methods return a
 * List, so callers take the total from countInteractedDevices with matching arguments.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionOutputGroup;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface InteractedDeviceRepository extends BaseRepository<InteractedDevice> {

    List<InteractedDevice> findAllByInteractionOutputGroup(InteractionOutputGroup outputGroup);

    @Query("SELECT " +
            "COUNT(d) " +
            "FROM " +
            "InteractedDevice d " +
            "WHERE " +
            "d.interactionOutputGroup = ?1")
    int countInteractedDevices(InteractionOutputGroup outputGroup);

    /**
     * There is no null guard on ?2: a null search text makes LIKE unknown and counts nothing, so
     * the one-argument overload is the one to use when there is no search. The pattern must be
     * upper-cased with wildcards, e.g. %10.0.%.
     */
    @Query("SELECT " +
            "COUNT(d) " +
            "FROM " +
            "InteractedDevice d " +
            "WHERE " +
            "d.interactionOutputGroup = ?1 " +
            "AND " +
            "(UPPER(d.address) LIKE ?2 OR " +
            "UPPER(d.description) LIKE ?2)")
    int countInteractedDevices(InteractionOutputGroup outputGroup, String searchText);

    @Query("SELECT " +
            "d " +
            "FROM " +
            "InteractedDevice d " +
            "WHERE " +
            "d.interactionOutputGroup = ?1")
    List<InteractedDevice> pageInteractedDevices(InteractionOutputGroup outputGroup, Pageable pageable);

    @Query("SELECT " +
            "d " +
            "FROM " +
            "InteractedDevice d " +
            "WHERE " +
            "d.interactionOutputGroup = ?1 " +
            "AND " +
            "(UPPER(d.address) LIKE ?2 OR " +
            "UPPER(d.description) LIKE ?2)")
    List<InteractedDevice> pageInteractedDevices(
            InteractionOutputGroup outputGroup, String searchText, Pageable pageable);

    void deleteAllByInteractionOutputGroupIsIn(Iterable<InteractionOutputGroup> outputGroups);

}
