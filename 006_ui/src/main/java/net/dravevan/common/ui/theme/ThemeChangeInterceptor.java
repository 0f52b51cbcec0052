/*
 * Applies a changed theme when the event shares a principal with the held user info. Each event
 * principal is compared with each held principal; the first match applies the theme once and
 * returns true, and no match returns false.
 */
package net.dravevan.common.ui.theme;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;

@RequiredArgsConstructor
public class ThemeChangeInterceptor implements EventInterceptor<ThemeChangedEvent> {

    private final UserInfo userInfo;
    private final ThemeController themeController;

    @Override
    public boolean intercept(ThemeChangedEvent event) {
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

}
