/*
 * Keeps each user's chosen theme through the user management service, keyed by the account held in
 * the shared user info. Both methods do nothing when no account is present. Both log and swallow
 * service failures, so callers get null from getTheme, or a silent no-op from saveTheme, rather
 * than an exception.
 */
package net.dravevan.ui.theme;

import java.util.Objects;

import net.dravevan.common.ui.theme.ThemeStorage;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseThemeStorage implements ThemeStorage {

    private static final Logger log = LoggerFactory.getLogger(DatabaseThemeStorage.class);

    private final VaadinUserManagementService userManagementService;
    private final DravevanUser userInfo;

    @Override
    public String getTheme() {
        try {
            if (!Objects.nonNull(userInfo.getAccount())) {
                return null;
            }

            return userManagementService.getTheme(userInfo.getAccount());
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace, and control falls through
            // to return null.
            log.error("Failed to get theme for {} account. Reason = {}", userInfo.getAccount(), ex.getMessage());
        }

        return null;
    }

    @Override
    public void saveTheme(String themeName) {
        if (!Objects.nonNull(userInfo.getAccount())) {
            return;
        }

        try {
            userManagementService.saveTheme(userInfo.getAccount(), themeName);
        } catch (Exception ex) {
            log.error("Failed to save {} theme for {} account. Reason = {}", themeName, userInfo.getAccount(), ex.getMessage());
        }
    }

    public DatabaseThemeStorage(VaadinUserManagementService userManagementService, DravevanUser userInfo) {
        this.userManagementService = userManagementService;
        this.userInfo = userInfo;
    }
}
