package net.dravevan.core.util.discovery;

import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * Outcome of one driver's analysis of a device. The potential ranks the drivers against each
 * other and is 0 unless set.
 */
@Getter
@Builder
public class AnalysisResult {

    private int potential;

    private final boolean isDiscovered;

    private final DeviceVendor vendor;

    private final DeviceType type;

    private final String model;

    private final ErrorLog unexpectedError;

    public void increasePotentialBy(int potential) {
        this.potential += potential;
    }
}
