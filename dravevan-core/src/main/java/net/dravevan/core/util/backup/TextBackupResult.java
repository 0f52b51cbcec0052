/*
 * Immutable pair of backup text and an unexpected error, where @NonFinal still allows subclassing.
 */
package net.dravevan.core.util.backup;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import software.pritanor.core_api.shared.ErrorLog;

@Value
@NonFinal
@Builder
public class TextBackupResult {

    String backup;

    ErrorLog unexpectedError;
}
