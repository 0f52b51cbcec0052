package net.dravevan;

/**
 * Bound from 'dravevan.*' properties by the dravevanProperties bean. Fields that are not set stay null
 * or 0.
 */
public class DravevanProperties {

   private String version;

   private int versionCheckPeriodicity;

   public String getVersion() {
      return version;
   }

   public int getVersionCheckPeriodicity() {
      return versionCheckPeriodicity;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public void setVersionCheckPeriodicity(int versionCheckPeriodicity) {
      this.versionCheckPeriodicity = versionCheckPeriodicity;
   }
}
