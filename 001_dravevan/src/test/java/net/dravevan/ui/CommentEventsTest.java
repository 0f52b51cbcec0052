package net.dravevan.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.VaadinSession;

import net.dravevan.common.ui.event.EventsBroker;
import net.dravevan.common.ui.event.interceptor.OwnEventIgnoringInterceptor;
import net.dravevan.schema.Comment;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.junit.After;
import org.junit.Test;
import org.vaadin.spring.events.EventBus;

public class CommentEventsTest {

    @After
    public void leaveSession() {
        VaadinSession.setCurrent(null);
    }

    @Test
    public void aNewCommentGoesToOtherSessionsButNotBackToTheWindowThatAddedIt() {
        SystemAccount account = new SystemAccount("admin", "Admin123!", Role.ADMINISTRATOR);
        account.setId(1L);
        DravevanUser user = user("session-1", account);

        // the comment is saved in the request of the session whose window added it; the broker stamps the event with
        // that session's user
        VaadinSession session = mock(VaadinSession.class);
        when(session.getState()).thenReturn(VaadinSession.State.OPEN);
        VaadinSession.setCurrent(session);
        CommentEvent event = new CommentEvent(account, account, EntityOperation.ADD, new Comment(), Comment.class);
        new EventsBroker<>(mock(EventBus.class), user).handleEvent(event);

        // the interceptor each view adds on entry (AbstractView.enter), in front of the view's comment window
        assertFalse(new OwnEventIgnoringInterceptor<>(user).intercept(event));
        assertTrue(new OwnEventIgnoringInterceptor<>(user("session-2", account)).intercept(event));
    }

    private static DravevanUser user(String sessionId, SystemAccount account) {
        DravevanUser user = new DravevanUser();
        user.setSessionId(sessionId);
        user.setTabId("tab-1");
        user.setAccount(account);
        return user;
    }
}
