/*
 * Event carrying an account and the role it held before a role change.
 */
package net.dravevan.unsorted.event;

import lombok.RequiredArgsConstructor;

import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;

@RequiredArgsConstructor
public class AccessRoleChangedEvent extends DravevanEvent {

    private final SystemAccount account;
    private final Role oldRole;

    public Role getRole() {
        // Read live from the account, so it gives the account's current role.
        return getAccount().getRole();
    }

    @Override
    public SystemAccount getAccount() {
        return account;
    }

    public Role getOldRole() {
        return oldRole;
    }
}
