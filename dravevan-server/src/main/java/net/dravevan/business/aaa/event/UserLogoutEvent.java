/*
 * Logout event holding the account that ended its session. It implements StateChangeEvent through
 * getAccount, matching the login-success event so both can be handled as state changes.
 */
package net.dravevan.business.aaa.event;

import net.dravevan.schema.SystemAccount;
import net.dravevan.system.state.StateChangeEvent;

/**
 * raised when user logs out
 */
public class UserLogoutEvent extends UserAuthenticationEvent implements StateChangeEvent {

    private static final long serialVersionUID = 678423602825660190L;

    private final SystemAccount account;

    public UserLogoutEvent(SystemAccount account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "UserLogoutEvent{" +
                "account=" + account +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public SystemAccount getAccount() {
        return account;
    }
}
