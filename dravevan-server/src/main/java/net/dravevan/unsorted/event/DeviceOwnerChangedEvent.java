/*
 * Builder-made event listing the accounts affected by a device owner change, plus a membership
 * check.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.SystemAccount;

@Builder
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class DeviceOwnerChangedEvent extends DravevanEvent {

    private Collection<SystemAccount> affectedAccounts;

    public boolean isIn(SystemAccount account) {
        // Objects.equals accepts null elements and a null argument, so a null entry matches when
        // account is null.
        return affectedAccounts.stream().anyMatch(acc -> Objects.equals(acc, account));
    }
}
