package net.dravevan.business.backup.filters;

/**
 * Class containing constants for device backup filtering.
 */
public interface FilterConstants {

    /**
     * Usually the replacement string for removed content.
     */
    String FILTERED_CONTENT = "<-filtered->";
}
