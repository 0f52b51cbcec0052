/*
 * Exposes job history to the Vaadin layer by passing every call unchanged to
 * PrivateHistoryService, adding only Lombok's null checks on parameters marked @NonNull. The
 * methods come in page/count pairs for four kinds of history. Device jobs are split into succeeded
 * and failed and filtered by group, account and search text. Import jobs are split the same way
 * but filtered by group only. Scan and push jobs are filtered by search text alone. A paged grid
 * would call the page method for its rows and the matching count method for its total, passing the
 * same filter to both so they agree.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;

import org.springframework.data.domain.Pageable;

/**
 * Lombok's builder calls the package-private all-args constructor, so code outside this package
 * can create instances only through builder().
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class VaadinHistoryServiceImpl implements VaadinHistoryService {
    private final PrivateHistoryService privateHistoryService;

    /**
     * Lombok throws NullPointerException before delegating if group, account or pageable is null.
     * searchText is not checked, so a null search text passes straight through to the private
     * service.
     */
    @Override
    public List<DeviceHistoryJob> pageSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageSucceedHistoryJobs(group, account, searchText, pageable);
    }

    /**
     * Counts with the same group, account and search text as pageSucceedHistoryJobs; if the
     * filters differ, the total will not match the pages.
     */
    @Override
    public int countSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText) {
        return this.privateHistoryService.countSucceedHistoryJobs(group, account, searchText);
    }

    @Override
    public List<DeviceHistoryJob> pageFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageFailedHistoryJobs(group, account, searchText, pageable);
    }

    @Override
    public int countFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText) {
        return this.privateHistoryService.countFailedHistoryJobs(group, account, searchText);
    }

    /**
     * Import history is scoped by group only, with no account argument. Its count partner is
     * countAndSearchSucceedHistoryJobs, despite the different wording.
     */
    @Override
    public List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageAndSearchSuccessfulHistoryJobs(group, searchText, pageable);
    }

    @Override
    public int countAndSearchSucceedHistoryJobs(@NonNull Group group, String searchText) {
        return this.privateHistoryService.countAndSearchSucceedHistoryJobs(group, searchText);
    }

    @Override
    public List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageAndSearchFailedHistoryJobs(group, searchText, pageable);
    }

    @Override
    public int countAndSearchFailedHistoryJobs(@NonNull Group group, String searchText) {
        return this.privateHistoryService.countAndSearchFailedHistoryJobs(group, searchText);
    }

    /**
     * Scan and push history take no group or account, so only the search text narrows the results.
     * Pageable is the only argument Lombok checks here.
     */
    @Override
    public List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageAndSearchScanHistoryJob(searchText, pageable);
    }

    @Override
    public int countAndSearchScanHistoryJobs(String searchText) {
        return this.privateHistoryService.countAndSearchScanHistoryJobs(searchText);
    }

    @Override
    public List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchText, @NonNull Pageable pageable) {
        return this.privateHistoryService.pageAndSearchPushHistoryJob(searchText, pageable);
    }

    @Override
    public int countAndSearchPushHistoryJobs(String searchText) {
        return this.privateHistoryService.countAndSearchPushHistoryJobs(searchText);
    }
}
