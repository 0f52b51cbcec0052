package net.dravevan.service.pub.vaadin;

import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;

/**
 * Public service for accessing history jobs.
 */
public interface VaadinHistoryService extends PublicService {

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
