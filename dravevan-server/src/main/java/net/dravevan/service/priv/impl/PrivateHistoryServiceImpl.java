/*
 * Serves paged lists and matching totals of job history records (device, import, network scan and
 * config push) by forwarding each call to one of four repositories. Every method applies the same
 * rule: a null or empty search text selects the repository's unfiltered query, while any other
 * text is first passed through DbUtils.toSearchString and handed to the filtered overload. Device
 * queries are scoped by group and account, import queries by group alone, and scan and push
 * queries take no scope. The paging and counting methods for the same kind of job choose their
 * overload by the same test, so a caller can pair them to build a page view.
 */
package net.dravevan.service.priv.impl;

import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.PrivateHistoryService;

import org.springframework.data.domain.Pageable;

/**
 * Lombok generates a builder and the constructor it calls. The fields are not final, so any
 * repository left unset on the builder stays null, and every method that uses it then fails with a
 * NullPointerException.
 */
@Slf4j
@Builder
public class PrivateHistoryServiceImpl implements PrivateHistoryService {

    /**
     * Holds device history jobs and is used by the four methods that take both a group and an
     * account.
     */
    private DeviceHistoryJobRepository deviceHistoryJobRepo;
    private ImportHistoryJobRepository importHistoryJobRepo;
    /**
     * Backs the scan history queries, which take no group or account.
     */
    private NetworkScanHistoryRepository scanHistoryRepository;
    private ConfigPushHistoryRepository pushHistoryRepository;

    @Override
    public List<DeviceHistoryJob> pageSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        // Lombok's @NonNull has already thrown a NullPointerException for a null group, account or
        // pageable, so only the search text may be null here. A blank but non-empty text, such as
        // a single space, is not caught by this test and goes to the filtered query.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return deviceHistoryJobRepo.pageSucceedJobs(group, account, pageable);
        } else {
            return deviceHistoryJobRepo.pageSucceedJobs(group, account, DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText) {
        // Uses the same emptiness test as pageSucceedHistoryJobs, so a count request and a page
        // request with the same text reach matching repository overloads.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return deviceHistoryJobRepo.countSucceedJobs(group, account);
        } else {
            return deviceHistoryJobRepo.countSucceedJobs(group, account, DbUtils.toSearchString(searchText));
        }
    }

    @Override
    public List<DeviceHistoryJob> pageFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return deviceHistoryJobRepo.pageFailedJobs(group, account, pageable);
        } else {
            return deviceHistoryJobRepo.pageFailedJobs(group, account, DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return deviceHistoryJobRepo.countFailedJobs(group, account);
        } else {
            return deviceHistoryJobRepo.countFailedJobs(group, account, DbUtils.toSearchString(searchText));
        }
    }

    @Override
    public List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        // Import history is filtered by group only, and no account is passed to the repository.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return importHistoryJobRepo.pageSucceedJobs(group, pageable);
        } else {
            return importHistoryJobRepo.pageSucceedJobs(group, DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countAndSearchSucceedHistoryJobs(@NonNull Group group, String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return importHistoryJobRepo.countSucceedJobs(group);
        } else {
            return importHistoryJobRepo.countSucceedJobs(group, DbUtils.toSearchString(searchText));
        }
    }

    @Override
    public List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return importHistoryJobRepo.pageFailedJobs(group, pageable);
        } else {
            return importHistoryJobRepo.pageFailedJobs(group, DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countAndSearchFailedHistoryJobs(@NonNull Group group, String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return importHistoryJobRepo.countFailedJobs(group);
        } else {
            return importHistoryJobRepo.countFailedJobs(group, DbUtils.toSearchString(searchText));
        }
    }

    @Override
    public List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchText, @NonNull Pageable pageable) {
        // Scan history takes no group or account, so every call with the same text reaches the
        // same query whatever the caller's scope.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return scanHistoryRepository.pageScanJobs(pageable);
        } else {
            return scanHistoryRepository.pageScanJobs(DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countAndSearchScanHistoryJobs(String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return scanHistoryRepository.countScanJobs();
        } else {
            return scanHistoryRepository.countScanJobs(DbUtils.toSearchString(searchText));
        }
    }

    @Override
    public List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchText, @NonNull Pageable pageable) {
        // Push history follows the scan pattern: it is unscoped, and only the text and the paging
        // decide the result.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return pushHistoryRepository.pagePushJobs(pageable);
        } else {
            return pushHistoryRepository.pagePushJobs(DbUtils.toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countAndSearchPushHistoryJobs(String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            // A null and an empty string both end here and return the full push job total.
            return pushHistoryRepository.countPushJobs();
        } else {
            return pushHistoryRepository.countPushJobs(DbUtils.toSearchString(searchText));
        }
    }
}
