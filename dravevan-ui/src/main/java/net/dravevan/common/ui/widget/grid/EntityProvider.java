package net.dravevan.common.ui.widget.grid;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * Interface which offers the ability to retrieve list of items with specific types along with the number of items
 *
 * @param <T> Type of the entity returned by the provider
 */
public interface EntityProvider<T> {

    /**
     * getEntities returns one page of matches; size counts matches for a search text without
     * paging.
     */
    List<T> getEntities(String searchText, Pageable pageable);

    int size(String searchText);
}
