/*
 * Builder-made event listing the accounts whose tags changed, with a check for whether a given
 * account is among them.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;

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
public class AccountTagsChangedEvent extends DravevanEvent {

    private Collection<SystemAccount> affectedAccounts;

    public boolean isIn(SystemAccount account) {
        // Calls equals on each listed element, so a null element would throw here.
        return affectedAccounts.stream().anyMatch(acc -> acc.equals(account));
    }
}
