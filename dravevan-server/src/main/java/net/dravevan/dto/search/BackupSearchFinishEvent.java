/*
 * Event announcing a finished backup search, pairing the request that started it with its result;
 * the Lombok builder wraps the constructor.
 */
package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.unsorted.event.DravevanEvent;

@ToString
public class BackupSearchFinishEvent extends DravevanEvent {

    @Getter
    @NonNull
    private final BackupSearchRequest request;

    @Getter
    @NonNull
    private final BackupSearchResult result;

    @Builder
    public BackupSearchFinishEvent(BackupSearchRequest request, BackupSearchResult result) {

        this.request = request;
        this.result = result;

        // Set here so every instance ignores user info, however it was built.
        setIgnoreUserInfo(true);
    }
}
