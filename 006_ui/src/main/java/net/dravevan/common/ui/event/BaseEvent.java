/*
 * Base Spring application event that carries the originating user's info, which supplies the tab
 * and session ids, plus flags read by push and interceptor code. Its source is the publishing
 * thread, and createTime is a monotonic nanoTime stamp, usable for ordering or elapsed time but
 * not as a wall-clock date.
 */
package net.dravevan.common.ui.event;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import net.dravevan.common.ui.UserInfo;

import org.springframework.context.ApplicationEvent;

@Getter
@Setter
public abstract class BaseEvent<T extends UserInfo> extends ApplicationEvent {

    private T userInfo;
    private boolean pushToUi = true;
    private boolean ignoreUserInfo = false;
    private boolean txSyncBeforePush = true;
    public final Long createTime;

    public BaseEvent() {
        super(Thread.currentThread());
        this.createTime = System.nanoTime();
    }

    public boolean hasUserInfo() {
        return Objects.nonNull(getUserInfo());
    }

    /**
     * Without user info, both the tab id here and the session id below are null.
     */
    public String getTabId() {
        return hasUserInfo() ? getUserInfo().getTabId() : null;
    }

    public String getSessionId() {
        return hasUserInfo() ? getUserInfo().getSessionId() : null;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "userInfo=" + userInfo +
                ", pushToUi=" + pushToUi +
                ", ignoreUserInfo=" + ignoreUserInfo +
                ", txSyncBeforePush=" + txSyncBeforePush +
                ", createTime=" + createTime +
                ", tabId=" + getTabId() +
                ", sessionId=" + getSessionId() +
                '}';
    }
}
