/*
 * Returns false for events whose user info equals the one given at construction, and true
 * otherwise.
 */
package net.dravevan.common.ui.event.interceptor;

import java.util.Objects;

import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.BaseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OwnEventIgnoringInterceptor<T extends UserInfo<T>> implements EventInterceptor<BaseEvent<T>> {

    private static final Logger log = LoggerFactory.getLogger(OwnEventIgnoringInterceptor.class);

    private final T userInfo;

    @Override
    public boolean intercept(BaseEvent<T> event) {
        // Events flagged to ignore user info pass whoever sent them.
        if (event.isIgnoreUserInfo()) {
            return true;
        }
        if (Objects.nonNull(event.getUserInfo())) {
            boolean own = event.getUserInfo().equals(userInfo);
            log.debug("Own event - {}. ", own);

            return !own;
        }

        // An event with no user info cannot be matched to anyone, so it passes.
        return true;
    }

    public OwnEventIgnoringInterceptor(T userInfo) {
        this.userInfo = userInfo;
    }

}
