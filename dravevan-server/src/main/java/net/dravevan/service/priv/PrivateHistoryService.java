package net.dravevan.service.priv;

import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;

/**
 * Paged history of device jobs, imports, network scans and config pushes, each with a count that
 * takes the same filters.
 */
public interface PrivateHistoryService extends PrivateService {

    List<DeviceHistoryJob> pageSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable);

    int countSucceedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText);

    List<DeviceHistoryJob> pageFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText, @NonNull Pageable pageable);

    int countFailedHistoryJobs(@NonNull Group group, @NonNull SystemAccount account, String searchText);

    List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable);

    int countAndSearchSucceedHistoryJobs(@NonNull Group group, String searchText);

    List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull Group group, String searchText, @NonNull Pageable pageable);

    int countAndSearchFailedHistoryJobs(@NonNull Group group, String searchText);

    List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchText, @NonNull Pageable pageable);

    int countAndSearchScanHistoryJobs(String searchText);

    List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchText, @NonNull Pageable pageable);

    int countAndSearchPushHistoryJobs(String searchText);
}
