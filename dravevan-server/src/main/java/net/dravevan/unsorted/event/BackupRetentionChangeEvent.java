/*
 * Event carrying the changed backup retention setting, set once at construction.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.schema.BackupsRetention;

@Getter
@RequiredArgsConstructor
public class BackupRetentionChangeEvent extends DravevanEvent {

    private final BackupsRetention retention;
}
