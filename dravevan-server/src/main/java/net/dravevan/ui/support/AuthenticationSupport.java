/*
 * Logs accounts in and out through the AAA handler and keeps the login state in the current Vaadin
 * session under the attributes "id", "account" and "start-time". login makes a random session id,
 * stores the returned account and the start time in seconds, then refreshes the shared user info.
 * logout and the session-destroy callback both report the session id and the elapsed seconds to
 * the handler. A session counts as logged in only while "account" is non-null.
 */
package net.dravevan.ui.support;

import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.VaadinSession;

import java.util.UUID;

import net.dravevan.business.aaa.AAAHandler;
import net.dravevan.business.aaa.AccountingException;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationSupport implements SessionDestroyListener {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationSupport.class);

    private final AAAHandler aaaHandler;
    private final DravevanUser userInfo;

    /**
     * Returns false without touching the Vaadin session when the handler yields no account; the
     * UUID goes to the handler before it is stored, so both sides share the same id.
     */
    public boolean login(String name, String password) throws AccountingException {
        String sessionId = UUID.randomUUID().toString();
        SystemAccount account = aaaHandler.login(name, password, sessionId);
        if (account == null) {
            return false;
        }

        log.debug("'{}' login with session id '{}'", name, sessionId);

        VaadinSession vaadinSession = VaadinSession.getCurrent();
        vaadinSession.setAttribute("id", sessionId);
        vaadinSession.setAttribute("account", account);
        // Stored as a Long of whole seconds and read back by handleLogout; for example, a login at
        // 1000 s and a logout at 1600 s report a duration of 600.
        vaadinSession.setAttribute("start-time", (System.currentTimeMillis() / 1000));

        userInfo.update();

        log.debug("User info updated. '{}'", userInfo);
        return true;
    }

    public void logout() {
        VaadinSession session = VaadinSession.getCurrent();
        SystemAccount account = (SystemAccount) session.getAttribute("account");
        if (account == null) {
            return;
        }

        userInfo.update();

        handleLogout(session, account);

        // Clearing the account is what makes isLoggedIn false, and it also stops a later
        // session-destroy callback from reporting this logout a second time.
        session.setAttribute("account", null);
    }

    public void sessionDestroy(SessionDestroyEvent event) {
        VaadinSession session = event.getSession();
        SystemAccount account = (SystemAccount) session.getAttribute("account");
        if (account == null) {
            return;
        }

        handleLogout(session, account);
    }

    private void handleLogout(VaadinSession session, SystemAccount account) {
        String sessionId = (String) session.getAttribute("id");
        long duration = (System.currentTimeMillis() / 1000) - ((Long) session.getAttribute("start-time"));

        aaaHandler.logout(account, sessionId, duration);
    }

    public AuthenticationSupport(AAAHandler aaaHandler, DravevanUser userInfo) {
        this.aaaHandler = aaaHandler;
        this.userInfo = userInfo;
    }
}
