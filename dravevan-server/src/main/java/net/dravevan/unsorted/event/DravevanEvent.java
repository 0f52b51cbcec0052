/*
 * Base for these events, binding the user info type to the application user.
 */
package net.dravevan.unsorted.event;

import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.DravevanUser;

public abstract class DravevanEvent extends BaseEvent<DravevanUser> {

    public SystemAccount getAccount() {
        // Null when no user info is attached.
        return hasUserInfo() ? getUserInfo().getAccount() : null;
    }
}
