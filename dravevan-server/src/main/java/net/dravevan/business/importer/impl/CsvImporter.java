/*
 * Parses CSV text, one address and optional description per line, into an ordered device map,
 * optionally skipping a header line. doImport rejects text that is blank after trimming, then
 * parseCsv walks the lines with a Scanner. It stops at the first malformed line and returns an
 * error result instead of a partial map.
 */
package net.dravevan.business.importer.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.business.importer.config.CsvImporterConfig;
import net.dravevan.schema.ImporterType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class CsvImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(CsvImporter.class);
    private static final String SEPARATOR_REGEX = ",";

    private final CsvImporterConfig config;

    public CsvImporter(CsvImporterConfig config) {
        Assert.notNull(config, "Config must not be null");

        this.config = config;
    }

    @Override
    public ImporterType getType() {
        return ImporterType.CSV_FILE;
    }

    @Override
    public ImporterResult doImport() {
        log.debug("Started import from a provided .csv file.");

        if (config.getCsvFileString().trim().equals("")) {
            log.debug("Provided .csv file for import didn't contain any data after trimming.");

            return ImporterResult.builder()
                    .errorMessage("Provided .csv file didn't contain any data")
                    .build();
        }

        return parseCsv(config.getCsvFileString(), config.isFirstLineSkipped());
    }

    // Probably better to use some library for parsing the file
    private ImporterResult parseCsv(String csvFileString, boolean skipFirstLine) {
        Scanner scanner = new Scanner(csvFileString);
        int processedLine = 0;
        // The newline count plus two covers every line with slack, so with load factor 1.0 the map
        // normally needs no resize.
        int lines = StringUtils.countOccurrencesOf(csvFileString, "\n");
        Map<String, String> devices = new LinkedHashMap<>(lines + 2, 1.0f);

        while (scanner.hasNextLine()) {
            // The counter includes the skipped header, so the line number in error messages
            // matches the line's position in the text.
            processedLine++;

            // Typical header information such as "Address,Description" on row 1
            if (processedLine == 1 && skipFirstLine) {
                scanner.nextLine();

                // A text holding only the header has no data, which is reported as an error rather
                // than as an empty map.
                if (!scanner.hasNextLine()) {
                    scanner.close();
                    log.debug("Provided .csv file for import didn't contain any data after skipping 1st line.");

                    return ImporterResult.builder()
                            .errorMessage("Provided .csv file didn't contain any data")
                            .build();
                }
                continue;
            }

            String line = scanner.nextLine().trim();
            String[] elements = line.split(SEPARATOR_REGEX);

            // Blank lines or elements
            if (elements.length == 0 || elements[0].trim().isEmpty()) {
                continue;

                // Lines without description
            } else if (elements.length == 1 && line.contains(SEPARATOR_REGEX)) {
                devices.put(elements[0].trim(), null);

            } else if (elements.length == 2) {
                // A repeated address takes the later description but keeps its first position in
                // the map.
                devices.put(elements[0].trim(), elements[1].trim());

                // Wrong number of elements on current line
            } else {
                scanner.close();
                log.debug("Provided .csv file has an error on line {}.", processedLine);

                return ImporterResult.builder()
                        .errorMessage("Provided .csv file has an error on line " + processedLine)
                        .build();
            }
        }

        scanner.close();
        log.debug("Importer returning {} addresses.", devices.size());

        return ImporterResult.builder().deviceMap(devices).build();
    }

}
