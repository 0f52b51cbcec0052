package net.dravevan.common.ui;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface defining the user info for the current user.
 */
public interface UserInfo<T extends UserInfo> extends Serializable {

    /**
     * T is the implementing type, so callers get the concrete type back without a cast.
     */
    T copy();

    /**
     * Current user principal.
     *
     * @return principal/username
     */
    Collection<String> getPrincipals();

    /**
     * Current user session id.
     *
     * @return session id
     */
    String getSessionId();

    /**
     * Current user browser.
     *
     * @return user browser
     */
    String getBrowser();

    /**
     * Current user address.
     *
     * @return user address
     */
    String getAddress();

    /**
     * Tab ID of the current view.
     *
     * @return Tab ID of the view
     */
    String getTabId();

    /**
     * View location of the current user.
     *
     * @return view location
     */
    String getViewLocation();
}
