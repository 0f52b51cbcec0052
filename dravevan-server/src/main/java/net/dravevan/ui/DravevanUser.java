/*
 * Holds per-tab facts about a UI user: session id, tab id, browser, address, view location and
 * account. Account and session id are refreshed together by update, while the rest are set from
 * outside.
 */
package net.dravevan.ui;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import net.dravevan.common.ui.UserInfo;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.support.SecurityUtils;

/**
 * Equality and hash use only sessionId, tabId and account, so two instances differing only in
 * browser, address or view location are equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"sessionId", "tabId", "account"})
public class DravevanUser implements UserInfo<DravevanUser> {

    private String sessionId;
    private String tabId;
    private String browser;
    private String address;
    private String viewLocation;

    private SystemAccount account;


    public void update() {
        this.account = SecurityUtils.getLoggedAccount();
        this.sessionId = SecurityUtils.getSessionId();
    }

    public String getUsername() {
        // Gives "-anonymous-" while no account is set; toString prints this value too.
        return Objects.isNull(this.account) ? "-anonymous-" : this.account.getUsername();
    }

    @Override
    public DravevanUser copy() {
        DravevanUser userInfo = new DravevanUser();
        userInfo.setSessionId(this.sessionId);
        userInfo.setTabId(this.tabId);
        userInfo.setBrowser(this.browser);
        userInfo.setAddress(this.address);
        userInfo.setViewLocation(this.viewLocation);
        // The account goes through its own copy method, and a null account stays null.
        userInfo.setAccount(Objects.isNull(this.account) ? null : this.account.copy());

        return userInfo;
    }

    @Override
    public Collection<String> getPrincipals() {
        // An anonymous user yields an empty list, a logged-in one a single username.
        return Objects.nonNull(this.account)
                ? Collections.singleton(this.account.getUsername())
                : Collections.emptyList();
    }

    @Override
    public String toString() {
        return "DravevanUser{" +
                "tabId='" + this.tabId + '\'' +
                ", sessionId='" + this.sessionId + '\'' +
                ", browser='" + this.browser + '\'' +
                ", address='" + this.address + '\'' +
                ", account='" + this.getUsername() + "'" +
                '}';
    }
}
