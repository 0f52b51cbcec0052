/*
 * Records job durations in whole seconds and reports their minimum, average and maximum. A thread
 * calls startMeasuring, then stopMeasuring to record the elapsed time or cancel to discard it;
 * start times are kept per thread, while totals are updated and read under the instance lock.
 */
package net.dravevan.core.util.metrics;

import java.util.Objects;

public class JobDurationMetrics {

	private int minJobDuration = Integer.MAX_VALUE;
	private int maxJobDuration = Integer.MIN_VALUE;
	private long totalJobCount;
	private long totalJobDuration;

	/**
	 * Static, so every instance shares one pending start time per thread.
	 */
	private static final ThreadLocal<Long> startTimeMillisThreadLocal = new ThreadLocal<>();


	public void startMeasuring() {
		startTimeMillisThreadLocal.set(System.currentTimeMillis());
	}

	public synchronized void stopMeasuring() {

		final Long startTimeMillis = startTimeMillisThreadLocal.get();

		if (Objects.isNull(startTimeMillis)) {
			// caught a stop signal without working on a job
			return;
		}

		// Truncates to whole seconds, e.g. 2999 ms gives 2.
		final int jobDurationSec = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;

		if (jobDurationSec < minJobDuration) {
			minJobDuration = jobDurationSec;
		}

		if (jobDurationSec > maxJobDuration) {
			maxJobDuration = jobDurationSec;
		}

		totalJobCount++;
		totalJobDuration += jobDurationSec;

		// Clearing the start keeps a repeated stop from counting this job twice.
		this.cancel(); // clean up
	}

	public void cancel() {
		startTimeMillisThreadLocal.remove();
	}

	public synchronized JobMetrics getMetrics() {

		// Untouched sentinels mean no job was recorded, so 0 is reported.
		final int min = minJobDuration == Integer.MAX_VALUE ? 0 : minJobDuration;
		final int max = maxJobDuration == Integer.MIN_VALUE ? 0 : maxJobDuration;
		int avg = 0;

		// if we have any jobs, calculate average
		if (totalJobCount > 0) {
			// Integer division truncates, e.g. 7 s over 2 jobs gives 3.
			avg = (int) (totalJobDuration / totalJobCount);
		}

		return new JobMetrics(min, avg, max);
	}

	public static class JobMetrics {

		private final int minDuration;
		private final int avgDuration;
		private final int maxDuration;

		public int getMinDuration() {
			return minDuration;
		}

		public int getAvgDuration() {
			return avgDuration;
		}

		public int getMaxDuration() {
			return maxDuration;
		}

		public JobMetrics(int minDuration, int avgDuration, int maxDuration) {
			this.minDuration = minDuration;
			this.avgDuration = avgDuration;
			this.maxDuration = maxDuration;
		}
	}

}
