/*
 * Holds the RADIUS settings (NAS id, timeout, retry count) that AAAConfiguration hands to
 * RadiusAAAProvider. It is registered as a bean by @EnableConfigurationProperties on that
 * configuration, so nothing here is read without it.
 */
package net.dravevan.business.aaa;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from dravevan.server.aaa.*, e.g. radius-nas-id, radius-timeout and radius-retry-count
 * through relaxed binding. Ints that are not set stay 0.
 */
@ConfigurationProperties("dravevan.server.aaa")
public class AAAProperties {

   private String radiusNasId;
   private int radiusTimeout;
   private int radiusRetryCount;

   public String getRadiusNasId() {
      return radiusNasId;
   }

   public int getRadiusTimeout() {
      return radiusTimeout;
   }

   public int getRadiusRetryCount() {
      return radiusRetryCount;
   }

   public void setRadiusNasId(String radiusNasId) {
      this.radiusNasId = radiusNasId;
   }

   public void setRadiusTimeout(int radiusTimeout) {
      this.radiusTimeout = radiusTimeout;
   }

   public void setRadiusRetryCount(int radiusRetryCount) {
      this.radiusRetryCount = radiusRetryCount;
   }
}
