/*
 * Filters out events that came from the same user info the interceptor was built with. It returns
 * false only when ignoreUserInfo is off and the event's user info equals the held one, and it
 * returns true in every other case, including when the event has no user info.
 */
package net.dravevan.common.ui.event.interceptor;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.BaseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class OwnEventIgnoringInterceptor implements EventInterceptor<BaseEvent> {

    private static final Logger log = LoggerFactory.getLogger(OwnEventIgnoringInterceptor.class);

    private final UserInfo userInfo;

    @Override
    public boolean intercept(BaseEvent event) {
        if (event.isIgnoreUserInfo()) {
            return true;
        } else if (Objects.nonNull(event.getUserInfo())) {
            boolean own = event.getUserInfo().equals(userInfo);
            log.debug("Own event - {}. ", own);
            return !own;
        } else {
            return true;
        }
    }

}
