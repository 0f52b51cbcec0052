/*
 * Event for a failed import, carrying the importer type, a required failure message and the import
 * result; Lombok null-checks the message, while the result may be null.
 */
package net.dravevan.business.importer.event;

import lombok.NonNull;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.ImporterType;

public class ImportFailedEvent extends ImportEvent {

    private final String failMessage;

    private final ImportResult importResult;

    public ImportFailedEvent(ImporterType importerType, @NonNull String failMessage, ImportResult importResult) {
        super(importerType);

        this.failMessage = failMessage;
        this.importResult = importResult;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public ImportResult getImportResult() {
        return importResult;
    }

}
