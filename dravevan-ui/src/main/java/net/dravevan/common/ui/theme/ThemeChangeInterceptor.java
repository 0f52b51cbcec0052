/*
 * Applies a changed theme in this session when the event's user shares at least one principal with
 * this session's user. It returns true in that case and false otherwise.
 */
package net.dravevan.common.ui.theme;

import java.util.Objects;

import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;

public class ThemeChangeInterceptor<T extends UserInfo<T>> implements EventInterceptor<ThemeChangedEvent<T>> {

    private final UserInfo<T> userInfo;
    private final ThemeController themeController;

    @Override
    public boolean intercept(ThemeChangedEvent<T> event) {
        // The first matching principal pair applies the theme once and stops. An empty principal
        // list on either side gives false.
        for (Object principal : event.getUserInfo().getPrincipals()) {
            for (Object currentPrincipal : userInfo.getPrincipals()) {
                if (Objects.equals(principal, currentPrincipal)) {
                    themeController.applyTheme(event.getTheme());
                    return true;
                }
            }
        }

        return false;
    }

    public ThemeChangeInterceptor(UserInfo<T> userInfo, ThemeController themeController) {
        this.userInfo = userInfo;
        this.themeController = themeController;
    }
}
