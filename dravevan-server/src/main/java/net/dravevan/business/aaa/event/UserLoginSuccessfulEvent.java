/*
 * Login-success event holding the authenticated account. It exposes that account through the
 * overridden getAccount, which lets consumers of StateChangeEvent treat it like other account
 * state changes.
 */
package net.dravevan.business.aaa.event;

import net.dravevan.schema.SystemAccount;
import net.dravevan.system.state.StateChangeEvent;

/**
 * raised when user logs in successfully
 *
 */
public class UserLoginSuccessfulEvent extends UserAuthenticationEvent implements StateChangeEvent {

    private static final long serialVersionUID = -4314075777802078426L;

    private final SystemAccount account;

    public UserLoginSuccessfulEvent(SystemAccount account) {
        this.account = account;
    }


    @Override
    public String toString() {
        return "UserLoginSuccessfulEvent{" +
                "account=" + account +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Satisfies StateChangeEvent, so code handling that interface reads the account without
     * knowing the concrete event type.
     */
    @Override
    public SystemAccount getAccount() {
        return account;
    }
}
