package net.dravevan.ui;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under "dravevan.server.ui". A property that is not set leaves its int field
 * at 0.
 */
@ConfigurationProperties("dravevan.server.ui")
public class UiProperties {

    /**
     * Fade out time used by boot progress
     */
    private int bootFadeTime;

    /**
     * Period to refresh dashboard tile content
     */
    private int dashboardRefreshPeriod;

    public int getBootFadeTime() {
        return bootFadeTime;
    }

    public int getDashboardRefreshPeriod() {
        return dashboardRefreshPeriod;
    }

    public void setBootFadeTime(int bootFadeTime) {
        this.bootFadeTime = bootFadeTime;
    }

    public void setDashboardRefreshPeriod(int dashboardRefreshPeriod) {
        this.dashboardRefreshPeriod = dashboardRefreshPeriod;
    }
}
