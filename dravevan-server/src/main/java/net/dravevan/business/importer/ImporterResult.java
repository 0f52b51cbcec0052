/*
 * What an Importer returns: a string-to-string device map and an error message, created through
 * the Lombok builder using the package-private constructor.
 */
package net.dravevan.business.importer;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ImporterResult {

    private Map<String, String> deviceMap;

    private String errorMessage;

    ImporterResult(Map<String, String> deviceMap, String errorMessage) {
        this.deviceMap = deviceMap;
        this.errorMessage = errorMessage;
    }
    
}
