/*
 * Builds the title and body of a notification about an importer run that either finished or
 * failed. Each public constructor stores only one of the two event fields, and getText picks its
 * format by which field is set, checking the successful event first. The counts come from the
 * event's ImportResult, and a failed event without one yields only the error text. systemFQDN must
 * be set before getTitle or getText is called with its flag true.
 */
package net.dravevan.unsorted;

import java.util.Objects;

import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.importer.ImportResult;
import net.dravevan.business.importer.event.ImportEvent;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;

public class ImportResultMessage {

    private final String title;
    private final String importerName;
    private final String lineSeparator;

    private ImportSuccessfulEvent successfulEvent;
    private ImportFailedEvent failedEvent;

    private FQDN systemFQDN;

    public ImportResultMessage(String title, String importerName, ImportSuccessfulEvent event, String lineSeparator) {
        this(title, importerName, lineSeparator);
        this.successfulEvent = event;
    }

    public ImportResultMessage(String title, String importerName, ImportFailedEvent event, String lineSeparator) {
        this(title, importerName, lineSeparator);
        this.failedEvent = event;
    }

    public ImportResultMessage(String title, String importerName, ImportEvent event, String lineSeparator) {
        this(title, importerName, lineSeparator);
        // Any event that is not an ImportFailedEvent is cast to ImportSuccessfulEvent, so the
        // event must be one of those two types.
        if (event instanceof ImportFailedEvent) {
            this.failedEvent = (ImportFailedEvent) event;
        } else {
            this.successfulEvent = (ImportSuccessfulEvent) event;
        }
    }

    /**
     * Shared by the public constructors; it leaves both event fields null until the calling
     * constructor sets one of them.
     */
    private ImportResultMessage(String title, String importerName, String lineSeparator) {
        this.title = title;
        this.importerName = importerName;
        this.lineSeparator = lineSeparator;
    }

    public ImportResultMessage systemFQDN(FQDN systemFQDN) {
        this.systemFQDN = systemFQDN;
        return this;
    }

    public String getTitle(boolean showFQDNInTitle) {
        return (showFQDNInTitle && systemFQDN.isAvailable() ? (systemFQDN.getValue() + " - ") : "") + title;
    }

    public String getText(boolean showFQDNInText) {
        if (Objects.nonNull(successfulEvent)) {
            int imported = successfulEvent.getImportResult().getSucceed();
            int failed = successfulEvent.getImportResult().getFailed();
            int duplicate = successfulEvent.getImportResult().getDuplicated();

            // For importer "csv" on host "srv1" with 5 succeeded, 1 failed and 2 duplicates, the
            // text is "Import from 'csv' finished.", a separator, "System: srv1", two separators,
            // then "Succeeded: 5", "Failed: 1" and "Duplicate: 2" on separate lines.
            return String.format("Import from '%s' finished.%s%sSucceeded: %s%sFailed: %s%sDuplicate: %s",
                    importerName,
                    lineSeparator,
                    showFQDNInText ? "System: " + (systemFQDN.isAvailable() ? systemFQDN.getValue() + lineSeparator + lineSeparator : "Unknown" + lineSeparator + lineSeparator) : "",
                    imported,
                    lineSeparator,
                    failed,
                    lineSeparator,
                    duplicate);
        }

        String error = failedEvent.getFailMessage();

        // Without an import result there are no counts to report, so only the quoted error message
        // follows the header.
        if (Objects.isNull(failedEvent.getImportResult())) {
            return String.format("Import from '%s' failed.%s%sError: '%s'",
                    importerName,
                    lineSeparator,
                    showFQDNInText ? "System: " + (systemFQDN.isAvailable() ? systemFQDN.getValue() + lineSeparator + lineSeparator : "Unknown" + lineSeparator + lineSeparator) : "",
                    error);
        }

        ImportResult ir = failedEvent.getImportResult();

        // Here the counts follow the error in the order failed, succeeded, duplicate, which
        // differs from the order in the success text.
        return String.format("Import from '%s' failed.%s%sError: '%s'%sFailed: %s%sSucceeded: %s%sDuplicate: %s",
                importerName,
                lineSeparator,
                showFQDNInText ? "System: " + (systemFQDN.isAvailable() ? systemFQDN.getValue() + lineSeparator + lineSeparator : "Unknown" + lineSeparator + lineSeparator) : "",
                error,
                lineSeparator,
                ir.getFailed(),
                lineSeparator,
                ir.getSucceed(),
                lineSeparator,
                ir.getDuplicated());
    }

}
