/*
 * Holds the CSV text and a header-skip flag for the CSV importer, with a Lombok getter for each
 * field and a generated toString.
 */
package net.dravevan.business.importer.config;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

@Getter
@ToString
public class CsvImporterConfig {

    /**
     * File string
     */
    private final String csvFileString;

    /**
     * Whether the first line of the file should be skipped
     */
    private final boolean firstLineSkipped;

    @SuppressWarnings("WeakerAccess")
    public CsvImporterConfig(String csvFileString, boolean firstLineSkipped) {
        // Rejects null, empty or whitespace-only text, so the importer always receives at least
        // one visible character.
        Assert.hasText(csvFileString, "Csv file string must not be null and must contain at least one non-whitespace " +
                "character.");

        this.csvFileString = csvFileString;
        this.firstLineSkipped = firstLineSkipped;
    }

}
