/*
 * Login-failure event that keeps only the username string rather than an account object. Its
 * toString appends the creation time inherited from the parent event.
 */
package net.dravevan.business.aaa.event;

/**
 * raised when user login fails
 *
 */
public class UserLoginFailedEvent extends UserAuthenticationEvent {

    private static final long serialVersionUID = -8211524375664186619L;

    private final String username;

    @Override
    public String toString() {
        return "UserLoginFailedEvent{" +
                "username='" + username + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public String getUsername() {
        return username;
    }

    public UserLoginFailedEvent(String username) {
        this.username = username;
    }

}
