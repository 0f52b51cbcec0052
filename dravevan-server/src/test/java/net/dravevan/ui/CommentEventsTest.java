/*
 * Two UI checks on comments. The first passes a comment event through EventsBroker, which stamps
 * it with the sending session's user, and then through OwnEventIgnoringInterceptor. The
 * interceptor lets the event reach other sessions and stops it for the session that sent it. The
 * second drives a CommentWindow the way a user would, typing into its text area and clicking
 * Submit, and reads the HTML label the new comment is rendered in. Components are located by
 * walking the window's component tree depth-first.
 */
package net.dravevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dravevan.common.ui.event.EventsBroker;
import net.dravevan.common.ui.event.interceptor.OwnEventIgnoringInterceptor;
import net.dravevan.schema.Comment;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.junit.After;
import org.junit.Test;
import org.vaadin.spring.events.EventBus;

public class CommentEventsTest {

    @After
    public void leaveSession() {
        // VaadinSession.setCurrent sets thread-local state. Clearing it keeps the mocked session
        // from leaking into later tests on the same thread.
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
        // The EventBus is a mock: only the stamp the broker leaves on the event matters here, not
        // delivery.
        new EventsBroker<>(mock(EventBus.class), user).handleEvent(event);

        // the interceptor each view adds on entry (AbstractView.enter), in front of the view's comment window
        assertFalse(new OwnEventIgnoringInterceptor<>(user).intercept(event));
        assertTrue(new OwnEventIgnoringInterceptor<>(user("session-2", account)).intercept(event));
    }

    @Test
    public void aSubmittedCommentWithAnApostropheShowsTheApostropheAndItsHashTag() {
        CommentWindow<Tag> window = new CommentWindow<>(Role.ADMINISTRATOR);
        // The save callback gives the comment a creation time of 0 before returning it. The other
        // callbacks do nothing, find no comments, or return null.
        window.setConfig(new CommentWindow.Config<Tag>((comment, tag) -> {
            comment.setCreateTime(0L);
            return comment;
        }, (comment, tag) -> {
        }, tag -> Collections.emptyList(), (tag, pageable) -> null));
        window.showComments(CommentWindow.DisplayMode.FULL, new Tag());
        // a click focuses the button's window, which must then sit in a UI
        new UI() {
            @Override
            protected void init(VaadinRequest request) {
            }
        }.addWindow(window);

        List<Component> components = components(window);
        // The text area is found by type and the button by its caption, taking the first match in
        // depth-first order.
        components.stream().filter(c -> c instanceof TextArea).map(c -> (TextArea) c).findFirst().get().setValue("it's #tag");
        components.stream().filter(c -> "Submit".equals(c.getCaption())).map(c -> (Button) c).findFirst().get().click();

        // The tree is collected again because submitting adds the new comment's components after
        // the first walk.
        Label text = components(window).stream().filter(c -> c instanceof Label && ((Label) c).getContentMode() == ContentMode.HTML)
                .map(c -> (Label) c).findFirst().get();
        // The label renders HTML, so the apostrophe is escaped as &#39;, and only the hashtag is
        // wrapped in a styled span.
        assertEquals("it&#39;s <span style=\"color: #197de1;text-decoration: underline;cursor: pointer;\">#tag</span>", text.getValue());
    }

    /**
     * Depth-first with the parent before its children, recursing into anything that implements
     * HasComponents.
     */
    private static List<Component> components(Component component) {
        List<Component> components = new ArrayList<>();
        components.add(component);
        if (component instanceof HasComponents) {
            ((HasComponents) component).forEach(child -> components.addAll(components(child)));
        }
        return components;
    }

    private static DravevanUser user(String sessionId, SystemAccount account) {
        DravevanUser user = new DravevanUser();
        user.setSessionId(sessionId);
        // Every user built here has the same tab id.
        user.setTabId("tab-1");
        user.setAccount(account);
        return user;
    }
}
