/*
 * Static helpers that read the login state kept in the current Vaadin session's "account" and "id"
 * attributes.
 */
package net.dravevan.ui.support;

import com.vaadin.server.VaadinSession;

import net.dravevan.schema.SystemAccount;

public final class SecurityUtils {

    public static boolean isLoggedIn() {
        SystemAccount account = (SystemAccount) VaadinSession.getCurrent().getAttribute("account");
        return account != null;
    }

    /**
     * Checks for a current Vaadin session first and returns null when called outside one.
     */
    public static SystemAccount getLoggedAccount() {
        if (VaadinSession.getCurrent() != null) {
            return (SystemAccount) VaadinSession.getCurrent().getAttribute("account");
        }
        return null;
    }

    public static String getSessionId() {
        return (String) VaadinSession.getCurrent().getAttribute("id");
    }
}
