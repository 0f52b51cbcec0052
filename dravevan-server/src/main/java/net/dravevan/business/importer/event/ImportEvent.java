/*
 * Base for import outcome events: it carries which importer ran, requires that type to be non-null
 * through Lombok's check, and sets ignoreUserInfo to true on every instance.
 */
package net.dravevan.business.importer.event;

import lombok.NonNull;

import net.dravevan.schema.ImporterType;
import net.dravevan.unsorted.event.DravevanEvent;

public abstract class ImportEvent extends DravevanEvent {

    private final ImporterType importerType;

    ImportEvent(@NonNull ImporterType importerType) {
        this.importerType = importerType;
        this.setIgnoreUserInfo(true);
    }

    public ImporterType getImporterType() {
        return importerType;
    }

}
