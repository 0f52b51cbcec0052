/*
 * Event for a finished import, carrying the importer type and a result that Lombok's null check
 * requires to be present.
 */
package net.dravevan.business.importer.event;

import lombok.NonNull;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.ImporterType;

public class ImportSuccessfulEvent extends ImportEvent {

    private final ImportResult importResult;

    public ImportSuccessfulEvent(ImporterType importerType, @NonNull ImportResult importResult) {
        super(importerType);

        this.importResult = importResult;
    }

    public ImportResult getImportResult() {
        return importResult;
    }
}
