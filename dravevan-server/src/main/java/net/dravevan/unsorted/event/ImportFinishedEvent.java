/*
 * Event carrying the result of a finished import; the constructor flags it to ignore user info.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;

import net.dravevan.business.importer.ImportResult;

@Getter
public class ImportFinishedEvent extends DravevanEvent {

    private final ImportResult basicImportResult;

    public ImportFinishedEvent(ImportResult basicImportResult) {
        this.basicImportResult = basicImportResult;
        this.setIgnoreUserInfo(true);
    }
}
