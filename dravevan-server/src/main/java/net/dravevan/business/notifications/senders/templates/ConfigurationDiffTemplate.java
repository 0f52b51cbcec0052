/*
 * Holds the data for an HTML notification that compares two backups and turns it into a model map
 * for a template. A builder collects the scheduled flag, both backups, a prebuilt diff table
 * string and an fqdn, then build passes them to the package-private constructor.
 * getHtmlTemplatePath picks one of two template files by the scheduled flag. asModelMap exposes
 * the fields and both backup creation times as US-English date strings.
 */
package net.dravevan.business.notifications.senders.templates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.dravevan.common.support.html.HtmlTemplatedObject;
import net.dravevan.schema.Backup;

public class ConfigurationDiffTemplate implements HtmlTemplatedObject {

    private static final String CONFIG_DIFF = "configuration_diff.ftl";
    private static final String SCHEDULED_CONFIG_DIFF = "scheduled_configuration_diff.ftl";
    private boolean scheduled;

    /**
     * SimpleDateFormat is not thread-safe, so each instance keeps its own. Hours use the 12-hour
     * hh pattern with an AM/PM marker.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    private Backup origBackup;
    private Backup revBackup;
    private String diffTable;
    private String fqdn;
    private boolean showFqdnInText;

    @Override
    public String getHtmlTemplatePath() {
        // Scheduled comparisons render with their own template; all others use the plain diff
        // template.
        return this.scheduled ? SCHEDULED_CONFIG_DIFF : CONFIG_DIFF;
    }

    @Override
    public Map<String, Object> asModelMap() {

        final Map<String, Object> model = new HashMap<>();

        // The object itself is exposed under "mail" as well, alongside the individual entries.
        model.put("mail", this);
        model.put("origBackup", this.origBackup);
        model.put("revBackup", this.revBackup);
        model.put("diffTable", this.diffTable);
        model.put("fqdn", this.fqdn);
        model.put("showFqdnInText", this.showFqdnInText);
        // createTime is treated as seconds and scaled to milliseconds. The 1000L keeps the product
        // in long arithmetic, so 1,600,000,000 becomes 1,600,000,000,000 even if createTime is an
        // int. Both backups must be non-null here, or this line and the next throw.
        model.put("origBackupDate", this.sdf.format(new Date(this.origBackup.getCreateTime() * 1000L)));
        model.put("revBackupDate", this.sdf.format(new Date(this.revBackup.getCreateTime() * 1000L)));

        return model;
    }

    /**
     * Package-private, so code outside this package obtains instances through builder().
     */
    ConfigurationDiffTemplate(boolean scheduled,
                              Backup origBackup,
                              Backup revBackup,
                              String diffTable,
                              String fqdn,
                              boolean showFqdnInText) {
        this.scheduled = scheduled;
        this.origBackup = origBackup;
        this.revBackup = revBackup;
        this.diffTable = diffTable;
        this.fqdn = fqdn;
        this.showFqdnInText = showFqdnInText;
    }

    public static ConfigurationDiffTemplateBuilder builder() {
        return new ConfigurationDiffTemplateBuilder();
    }

    /**
     * Fields left unset stay false or null. build performs no checks, so missing backups only
     * surface when asModelMap is called.
     */
    public static class ConfigurationDiffTemplateBuilder {
        private boolean scheduled;
        private Backup origBackup;
        private Backup revBackup;
        private String diffTable;
        private String fqdn;
        private boolean showFqdnInText;

        ConfigurationDiffTemplateBuilder() {
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder scheduled(boolean scheduled) {
            this.scheduled = scheduled;
            return this;
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder origBackup(Backup origBackup) {
            this.origBackup = origBackup;
            return this;
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder revBackup(Backup revBackup) {
            this.revBackup = revBackup;
            return this;
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder diffTable(String diffTable) {
            this.diffTable = diffTable;
            return this;
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder fqdn(String fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        public ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder showFqdnInText(boolean showFqdnInText) {
            this.showFqdnInText = showFqdnInText;
            return this;
        }

        /**
         * Each call creates a new template from the builder's current values, so one builder can
         * produce several templates.
         */
        public ConfigurationDiffTemplate build() {
            return new ConfigurationDiffTemplate(this.scheduled, this.origBackup, this.revBackup, this.diffTable, this.fqdn, this.showFqdnInText);
        }

        @Override
        public String toString() {
            // The output includes the whole diffTable string, which can make it long.
            return "ConfigurationDiffTemplate.ConfigurationDiffTemplateBuilder(scheduled=" + this.scheduled + ", origBackup=" + this.origBackup + ", revBackup=" + this.revBackup + ", diffTable=" + this.diffTable + ", fqdn=" + this.fqdn + ", showFqdnInText=" + this.showFqdnInText + ")";
        }
    }
}
