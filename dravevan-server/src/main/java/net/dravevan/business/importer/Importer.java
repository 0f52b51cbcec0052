/*
 * Source of devices for an import run, which also reports its importer type.
 */
package net.dravevan.business.importer;

import net.dravevan.schema.ImporterType;

public interface Importer {

    ImporterResult doImport();

    ImporterType getType();

}
