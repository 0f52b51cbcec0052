/*
 * Records one device import run: the source, how many devices were added, failed or were
 * duplicates, the failure cause and a one-line info text. The builder collects the values, and
 * build copies them in before deriving info from the importer's display name and toResultString.
 * Info therefore matches the counts at build time, but changing a count later through a setter
 * leaves info stale.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * An import run with its device counts. A job without failCauseMessage succeeded.
 */
@Entity
@Table(name = "import_history_job")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"info", "failCauseMessage"})
public class ImportHistoryJob extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Enumerated(EnumType.STRING)
    @Column(name = "importer_type")
    private ImporterType importerType;

    // The counts are plain ints with no range check, and they default to 0 when the matching
    // builder setter is not called.
    @Column(name = "succeed")
    private int succeed;

    @Column(name = "failed")
    private int failed;

    @Column(name = "duplicated")
    private int duplicated;

    // Copied unchanged from the builder and null when the run succeeded; length 4096 bounds the
    // message.
    @Column(name = "fail_cause_message", length = 4096)
    private String failCauseMessage;

    @Column(name = "info")
    private String info;

    /**
     * The counts, e.g. "3 succeeded, 1 failed, 0 duplicated".
     */
    public String toResultString() {
        // Reads the stored counts, so unlike info it reflects later setter changes.
        return String.format("%d succeeded, %d failed, %d duplicated", succeed, failed, duplicated);
    }

    public static ImportHistoryJobBuilder builder() {
        return new ImportHistoryJobBuilder();
    }

    /**
     * Builds the job and its info text, e.g. "CSV file import: 3 succeeded, 1 failed, 0 duplicated".
     */
    public static class ImportHistoryJobBuilder {

        private Group group;
        private ImporterType importerType;
        private int succeed;
        private int failed;
        private int duplicated;
        private String failCauseMessage;

        ImportHistoryJobBuilder() {
        }

        public ImportHistoryJobBuilder setGroup(Group group) {
            this.group = group;
            return this;
        }

        public ImportHistoryJobBuilder setImporterType(ImporterType importerType) {
            this.importerType = importerType;
            return this;
        }

        public ImportHistoryJobBuilder setSucceed(int succeed) {
            this.succeed = succeed;
            return this;
        }

        public ImportHistoryJobBuilder setFailed(int failed) {
            this.failed = failed;
            return this;
        }

        public ImportHistoryJobBuilder setDuplicated(int duplicated) {
            this.duplicated = duplicated;
            return this;
        }

        public ImportHistoryJobBuilder setFailCauseMessage(String failCauseMessage) {
            this.failCauseMessage = failCauseMessage;
            return this;
        }

        public ImportHistoryJob build() {
            ImportHistoryJob job = new ImportHistoryJob();
            job.setGroup(group);
            job.setImporterType(importerType);
            job.setSucceed(succeed);
            job.setFailed(failed);
            job.setDuplicated(duplicated);
            job.setFailCauseMessage(failCauseMessage);
            // Runs after the counts are set on the job, because toResultString reads them from the
            // job and not the builder. Concatenation uses ImporterType.toString, which gives the
            // display name: NETWORK_SCAN with 5, 0 and 2 gives "Network scan import: 5 succeeded,
            // 0 failed, 2 duplicated". A null type yields "null import: ...".
            job.setInfo(importerType + " import: " + job.toResultString());
            return job;
        }
    }
}
