/*
 * Holds integer scheduler settings that Spring fills through the setters. poolSize sizes the job
 * thread pool in SchedulerConfiguration. The whole object is also put into the Quartz scheduler
 * context under "schedulerProperties", so jobs can read these values at run time.
 */
package net.dravevan.business.scheduler;

/**
 * Bound from the "dravevan.server.scheduler" properties. A field with no property set stays 0.
 */
public class SchedulerProperties {

    /**
     * Thread count of the Quartz task executor; 0 when unset.
     */
    private int poolSize;
    private int periodPropertiesObserve;
    private int periodLicenseSync;
    private int periodLicenseSyncFrequently;
    private int periodLicenseRefresh;
    /**
     * The maximum time by which the license server is allowed to be unreachable, in hours.
     */
    private int licenseServerUnreachableMaxTime;
    private int periodLicensingReachability;

    /**
     * Converts hours to seconds in int arithmetic: 24 gives 24*60*60 = 86400. Values above 596523
     * hours overflow the int, because 596524*3600 exceeds Integer.MAX_VALUE.
     */
    public int getLicenseServerUnreachableMaxTimeInSeconds() {
        return licenseServerUnreachableMaxTime*60*60;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getPeriodPropertiesObserve() {
        return periodPropertiesObserve;
    }

    public int getPeriodLicenseSync() {
        return periodLicenseSync;
    }

    public int getPeriodLicenseSyncFrequently() {
        return periodLicenseSyncFrequently;
    }

    public int getPeriodLicenseRefresh() {
        return periodLicenseRefresh;
    }

    public int getLicenseServerUnreachableMaxTime() {
        return licenseServerUnreachableMaxTime;
    }

    public int getPeriodLicensingReachability() {
        return periodLicensingReachability;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setPeriodPropertiesObserve(int periodPropertiesObserve) {
        this.periodPropertiesObserve = periodPropertiesObserve;
    }

    public void setPeriodLicenseSync(int periodLicenseSync) {
        this.periodLicenseSync = periodLicenseSync;
    }

    public void setPeriodLicenseSyncFrequently(int periodLicenseSyncFrequently) {
        this.periodLicenseSyncFrequently = periodLicenseSyncFrequently;
    }

    public void setPeriodLicenseRefresh(int periodLicenseRefresh) {
        this.periodLicenseRefresh = periodLicenseRefresh;
    }

    public void setLicenseServerUnreachableMaxTime(int licenseServerUnreachableMaxTime) {
        this.licenseServerUnreachableMaxTime = licenseServerUnreachableMaxTime;
    }

    public void setPeriodLicensingReachability(int periodLicensingReachability) {
        this.periodLicensingReachability = periodLicensingReachability;
    }
}
