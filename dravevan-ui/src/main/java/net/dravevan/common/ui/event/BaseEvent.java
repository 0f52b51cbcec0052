package net.dravevan.common.ui.event;

import java.util.Objects;

import net.dravevan.common.ui.UserInfo;

import org.springframework.context.ApplicationEvent;

/**
 * Base abstraction of an event in the application.
 *
 * @param <T> implementation of the {@link UserInfo} interface
 */
public abstract class BaseEvent<T extends UserInfo<T>> extends ApplicationEvent {

    public BaseEvent() {
        // The publishing thread becomes the event source, because ApplicationEvent needs a
        // non-null source.
        super(Thread.currentThread());
    }

    private T userInfo;
    /**
     * By default an event goes to the UI, waits for the surrounding transaction to commit if one
     * is running, and keeps its user info.
     */
    private boolean pushToUi = true;
    private boolean ignoreUserInfo = false;
    private boolean txSyncBeforePush = true;

    /**
     * nanoTime values can only be compared with each other inside one JVM. They are not wall-clock
     * times.
     */
    public final Long createTime = System.nanoTime();

    /**
     * Signifies that the event has {@link UserInfo}.
     *
     * @return true if yes, false otherwise.
     */
    public boolean hasUserInfo() {
        return Objects.nonNull(this.getUserInfo());
    }

    /**
     * Get tab identifier from this event's {@link UserInfo}.
     *
     * @return tab identifier or null if event doesn't have user info
     */
    public String getTabId() {
        return this.hasUserInfo() ? this.getUserInfo().getTabId() : null;
    }

    /**
     * Get session identifier from this event's {@link UserInfo}.
     *
     * @return session identifier or null if event doesn't have user info
     */
    public String getSessionId() {
        return this.hasUserInfo() ? this.getUserInfo().getSessionId() : null;
    }

    @Override
    public String toString() {
        return "BaseEvent{" + "userInfo=" + userInfo +
                ", pushToUi=" + pushToUi +
                ", ignoreUserInfo=" + ignoreUserInfo +
                ", txSyncBeforePush=" + txSyncBeforePush +
                ", createTime=" + createTime +
                ", tabId=" + getTabId() +
                ", sessionId=" + getSessionId() +
                '}';
    }

    public T getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(T userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isPushToUi() {
        return pushToUi;
    }

    public void setPushToUi(boolean pushToUi) {
        this.pushToUi = pushToUi;
    }

    public boolean isIgnoreUserInfo() {
        return ignoreUserInfo;
    }

    public void setIgnoreUserInfo(boolean ignoreUserInfo) {
        this.ignoreUserInfo = ignoreUserInfo;
    }

    public boolean isTxSyncBeforePush() {
        return txSyncBeforePush;
    }

    public void setTxSyncBeforePush(boolean txSyncBeforePush) {
        this.txSyncBeforePush = txSyncBeforePush;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
