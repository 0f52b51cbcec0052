package net.dravevan.core.drivers.definitions;

/**
 * Whether a device family pages its CLI output. MUST_BE_DISCOVERED leaves it to the family's
 * paging detection hook.
 */
public enum CliPagingUsed {
    YES,
    NO,
    MUST_BE_DISCOVERED
}
