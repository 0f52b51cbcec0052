/*
 * Shows a window listing the comments on one target entity and lets the user add or delete
 * comments. The comments are loaded lazily, five per page, through the callbacks held in a Config.
 * setConfig must run before showComments, because the caption and the loader both dereference
 * config. showComments sets the target, the footer mode and the caption, then calls refresh.
 * refresh builds a new lazy layout whose loader fetches pages asynchronously and fills the layout
 * through the UI. onEvent keeps an open window in step with CommentEvents for the same target.
 */
package net.dravevan.ui.widget;

import com.vaadin.event.ShortcutAction;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Singular;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.support.PageableWrapper;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.schema.Comment;
import net.dravevan.schema.Role;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.util.HtmlUtils;
import org.vaadin.alump.lazylayouts.LazyComponentContainer;
import org.vaadin.alump.lazylayouts.LazyComponentProvider;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.fields.MTextArea;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import static java.util.Objects.nonNull;

/**
 * A UI widget to hold comments displayed to the user in ever-growing lazy-loadable scrollable layout and enables the
 * user to add a new comment.
 *
 * @param <T> The type of the entity for which the comments would be displayed
 */
public class CommentWindow<T> extends FWindow implements EventListener<DravevanEvent> {

    /**
     * Submitted text has its CRLF pairs normalized to this, and rendering turns each one into a br
     * tag.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Passed to the text area as its maximum length.
     */
    private static final int COMMENT_MAX_LENGTH = 512;

    /**
     * The lazy match stops before whitespace, another '#' not preceded by '&', a '<…>' sequence or the end, so "#a#b
     * c" yields "#a" and "#b". It runs on escaped text, so the tag it finds is already escaped.
     */
    private static final Pattern HASH_TAG_PATTERN = Pattern.compile("(?<!&)#.+?(?=\\s|<.+>|(?<!&)#|$)");

    /**
     * Fixed to the US locale, so month names and AM/PM come out in English whatever the user's
     * locale is. One instance is shared by every comment widget of this window.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.US);

    /**
     * Its content is swapped between the comments layout, the no-comments label and the load-error
     * message.
     */
    private final MPanel scrollableContainer = new MPanel()
            .withStyleName("body", "borderless", "padding-top", "padding-bottom");

    /**
     * A single instance is reused each time the empty state is shown.
     */
    private final MLabel noCommentsLabel = new MLabel("No comments found.")
            .withStyleName("text-center")
            .withFullWidth();

    private Footer footer;
    private Config<T> config;
    private Role role;
    /**
     * Stays null until showComments is called, and onEvent ignores events until then.
     */
    private T commentsTarget;
    /**
     * Replaced by a new layout on each refresh, so widgets added later go into the layout
     * currently shown.
     */
    private LazyVerticalLayout commentsLayout;
    /**
     * Overwritten by each page request, so it holds only the latest one.
     */
    private ListenableFuture<Page<Comment>> future;

    public CommentWindow(final Role role) {
        // Assigned before the Footer is built, because the Footer constructor reads role to enable
        // or show its buttons.
        this.role = role;

        this.center();
        this.setClosable(true);
        this.setResizable(false);
        // Needed because updateWindowCaption builds the caption as HTML markup.
        this.setCaptionAsHtml(true);
        this.addCloseShortcut(ShortcutAction.KeyCode.ESCAPE);
        this.withStyleName("z-index-20000", "comments-window");

        this.footer = new Footer();

        MVerticalLayout container = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withWidth("550px")
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .add(scrollableContainer)
                .add(footer);

        this.setContent(container);
    }

    @Override
    public void onEvent(DravevanEvent event) {
        // Events are dropped while the window is detached or has no target yet.
        if (isAttached() && nonNull(commentsTarget)) {
            if (event instanceof CommentEvent) {
                CommentEvent commentEvent = (CommentEvent) event;

                // Only comment events about this window's own target are handled.
                if (!Objects.equals(commentEvent.getCommentTarget(), commentsTarget) ||
                        !Objects.equals(commentEvent.getClazz(), Comment.class)) {
                    return;
                }

                switch (commentEvent.getOperation()) {
                    case REMOVE:
                        // A removal rebuilds the whole list from page 0 rather than looking for
                        // the one widget to remove.
                        refresh();
                        break;
                    case ADD:

                        // If the no-comments or error view is showing, the list is put back before
                        // the new comment goes in.
                        if (scrollableContainer.getContent() != commentsLayout) {
                            scrollableContainer.setContent(commentsLayout);
                        }

                        Comment comment = (Comment) commentEvent.getEntity();
                        // Index 0 puts the added comment at the top, above the ones already
                        // loaded.
                        commentsLayout.addComponent(new SingleCommentWidget(comment, commentsTarget), 0);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The target must be set before the caption is built, because extractOp reads it.
     */
    public void showComments(DisplayMode mode, T entity) {
        this.commentsTarget = entity;
        this.footer.applyMode(mode);
        this.updateWindowCaption();
        this.refresh();
    }

    /**
     * Does nothing until a config is set. Each call starts a new layout and a new page wrapper at
     * page 0, size 5, so pages already loaded are discarded.
     */
    private void refresh() {
        //FIXME: +5 hardcoded, changeable?
        if (nonNull(config)) {
            PageableWrapper pageableWrapper = new PageableWrapper(new PageRequest(0, 5));
            commentsLayout = new LazyVerticalLayout();
            commentsLayout.setWidth("100%");
            commentsLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
            commentsLayout.setMargin(new MarginInfo(true, false));
            commentsLayout.setLazyLoadingIndicator(UiUtils.buildIndeterminateProgressBar());
            commentsLayout.setSpacing(true);

            // The lazy layout calls this provider whenever it needs more content. The intersection
            // cast makes the lambda Serializable, as Vaadin components are serialized with the
            // session.
            commentsLayout.enableLazyLoading((LazyComponentProvider & Serializable) event -> {

                future = config.entityProvider.getEntities(commentsTarget, pageableWrapper.getPageable());
                // The callback can run on whichever thread completes the future, so the UI changes
                // go through UiUtils.accessUi, and push sends them to the client.
                future.addCallback(comments -> UiUtils.accessUi(
                        getUI(), () -> {

                            LazyComponentContainer container = event.getComponentContainer();

                            Pageable pageable = pageableWrapper.getPageable();
                            // An empty result shows the no-comments view only on the first page.
                            // An empty later page simply has no next page and ends the loading.
                            if (pageable.getPageNumber() == 0 && comments.getTotalElements() == 0L) {
                                container.disableLazyLoading();
                                showNoComments();
                                if (nonNull(getUI())) {
                                    getUI().push();
                                }
                                center();
                                return;
                            }

                            for (Comment comment : comments) {
                                container.addComponent(new SingleCommentWidget(comment, commentsTarget));
                            }

                            UI ui = getUI();
                            if (nonNull(ui)) {
                                getUI().push();
                            }

                            // Example: 12 comments. Page 0 adds 5 and has a next page, page 1 adds
                            // 5 more, and page 2 adds the last 2 with no next page, so lazy
                            // loading is disabled after three fetches.
                            if (comments.hasNext()) {
                                pageableWrapper.setPageable(pageableWrapper.getPageable().next());
                            } else {
                                container.disableLazyLoading();
                            }

                            // The window is recentred because its height changes as comments are
                            // added.
                            center();
                        }), ex -> UiUtils.accessUi(getUI(), () -> {
                            event.getComponentContainer().disableLazyLoading();
                            scrollableContainer.setContent(new MVerticalLayout(new MLabel("Comments could not be loaded.")
                                    .withStyleName("text-center")
                                    .withFullWidth()));
                            if (nonNull(getUI())) {
                                getUI().push();
                            }
                            center();
                        }));
            });
            // The empty layout is shown at once, and the lazy provider fills it as pages arrive.
            scrollableContainer.setContent(commentsLayout);
        }
    }

    /**
     * Builds the caption markup: a bold title, then one span per header line followed by a br tag.
     * Each span gets the line's style classes, each preceded by a space, and an inline font size
     * only when fontSize is set.
     */
    private void updateWindowCaption() {
        StringBuilder caption = new StringBuilder();

        caption.append("<div").append(" ").append("class=\"").append("header").append("\">");

        caption.append("<span").append(" ").append("style=\"").append("font-size:15pt; font-weight:bold;\">")
                .append("Comments")
                .append("</span>");

        // The list returned by extractOp must not be null, since isEmpty is called on it directly.
        List<HeaderLine> headerLines = config.extractOp.getInfo(commentsTarget);

        if (!headerLines.isEmpty()) {
            caption.append("<div").append(" ").append("class=\"").append("description").append("\">");
            for (HeaderLine headerLine : headerLines) {
                caption.append("<span");
                if (!headerLine.styles.isEmpty()) {
                    caption.append(" class=\"");
                    for (String style : headerLine.styles) {
                        caption.append(" ").append(style);
                    }
                    caption.append("\"");
                }
                if (nonNull(headerLine.fontSize)) {
                    caption.append(" ");
                    caption.append("style=\"").append("font-size:").append(headerLine.fontSize).append("pt;").append("\"");
                }
                caption.append(">");
                // Only the line text is escaped; the style names and font size are inserted as
                // they are.
                caption.append(HtmlUtils.htmlEscape(trimHeaderLine(headerLine.text)));
                caption.append("</span>");
                caption.append("<br>");
            }
            caption.append("</div>");
        }

        caption.append("</div>");

        this.setCaption(caption.toString());
    }

    private String trimHeaderLine(String line) {
        // Lines shorter than 70 characters are kept whole. A 100-character line becomes its first
        // 67 characters plus "...", exactly 70 in total.
        return line.length() < 70 ? line : line.substring(0, 67) + "...";
    }

    private void showNoComments() {
        scrollableContainer.setContent(new MVerticalLayout(noCommentsLabel));
    }

    public void setConfig(Config<T> config) {
        this.config = config;
    }

    /**
     * PARTIAL shows only the "Add a comment" link in the footer, while FULL shows the text area
     * with Cancel and Submit.
     */
    public static enum DisplayMode {
        PARTIAL,
        FULL;
    }

    @FunctionalInterface
    public interface CommentsProvider<T> {
        /**
         * Returns one page of comments for the entity asynchronously. The window reads the page's
         * elements, total count and hasNext.
         */
        ListenableFuture<Page<Comment>> getEntities(T entity, Pageable pageable);
    }

    @FunctionalInterface
    public interface EntitySave<T> {
        /**
         * The returned Comment, not the one passed in, is what the window displays.
         */
        Comment save(Comment comment, T entity);
    }

    @FunctionalInterface
    public interface EntityRemove<T> {
        void delete(Comment comment, T entity);
    }

    @FunctionalInterface
    public interface InfoExtractor<T> {
        List<HeaderLine> getInfo(T entity);
    }

    /**
     * The fields are private but the enclosing window reads them directly, which Java allows for a
     * nested class.
     */
    @AllArgsConstructor
    public static class Config<R> {
        private final EntitySave<R> saveOp;
        private final EntityRemove<R> removeOp;
        private final InfoExtractor<R> extractOp;
        private final CommentsProvider<R> entityProvider;
    }

    public static class HeaderLine {
        /**
         * When null, no inline font-size style is written for the line.
         */
        private Integer fontSize;
        private String text;
        private Set<String> styles = new HashSet<>();

        @Builder
        HeaderLine(Integer fontSize, String text, @Singular Set<String> styles) {
            this.fontSize = fontSize;
            this.text = text;
            this.styles = styles;
        }
    }

    /**
     * Holds two sub-layouts built once, and applyMode shows one of them under a separator.
     */
    private class Footer extends MVerticalLayout {
        MVerticalLayout addCommentLayout = new MVerticalLayout();
        MHorizontalLayout openAddCommentLayout = new MHorizontalLayout();

        private Footer() {
            this.withMargin(false);
            this.withSpacing(false);
            this.withStyleName("footer");
            this.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

            MTextArea commentTextArea = new NTextArea("Add a comment")
                    .withFullWidth()
                    .withWordwrap(true);
            // Caps the input at COMMENT_MAX_LENGTH characters.
            commentTextArea.setMaxLength(COMMENT_MAX_LENGTH);

            commentTextArea.focus();
            addCommentLayout
                    .withWidth("450px")
                    .withMargin(false)
                    .add(commentTextArea)
                    .add(new MHorizontalLayout()
                            .withMargin(false)
                            .add(new FButton("Cancel")
                                .withEnabled(role != Role.READ_ONLY)
                                .withListener((Button.ClickListener) event -> applyMode(DisplayMode.PARTIAL)))
                            .add(new FButton("Submit")
                                    .withEnabled(role != Role.READ_ONLY)
                                    .withListener((Button.ClickListener) event -> {
                                        // An empty text area makes Submit do nothing.
                                        if (!commentTextArea.isEmpty()) {
                                            Comment comment = new Comment();
                                            String rawComment = commentTextArea.getValue();

                                            // Converting CRLF to a bare newline lets the br
                                            // replacement in buildCommentWidget catch every line
                                            // break without leaving stray carriage returns.
                                            String normalizedComment = rawComment.replace("\r\n", LINE_SEPARATOR);
                                            comment.setText(normalizedComment);
                                            // The saved comment replaces the local one, so the
                                            // widget shows whatever the save callback returns.
                                            comment = config.saveOp.save(comment, commentsTarget);

                                            // Restores the list in case the no-comments view was
                                            // showing, then puts the new comment on top.
                                            scrollableContainer.setContent(commentsLayout);
                                            commentsLayout.addComponent(new SingleCommentWidget(comment, commentsTarget), 0);
                                            commentTextArea.clear();
                                            center();
                                        }
                                    })), Alignment.MIDDLE_RIGHT);

            openAddCommentLayout
                    .withWidth("450px")
                    .withMargin(false)
                    .withSpacing(false)
                    .add(new FButton("Add a comment")
                                    .withVisible(role != Role.READ_ONLY)
                                    .withStyleName("link", "small", "comment-clear-padding")
                                    .withListener((Button.ClickListener) event -> {
                                        // Swaps the link for the text area and focuses it, then
                                        // recentres the window because its height changed.
                                        this.applyMode(DisplayMode.FULL);
                                        commentTextArea.focus();

                                        CommentWindow.this.center();
                    }), Alignment.MIDDLE_RIGHT, 1.0F);
        }

        void applyMode(DisplayMode displayMode) {
            // Every call clears the footer before adding the separator and the chosen layout, so
            // repeated calls never stack them.
            this.removeAllComponents();

            this.add(new SeparatorHorizontal());
            if (DisplayMode.FULL.equals(displayMode)) {
                this.add(addCommentLayout, 1.0F);
            } else {
                this.add(openAddCommentLayout, 1.0F);
            }
        }
    }

    /**
     * Lays out one comment's text and author line, with a trash button beside them that is
     * disabled for read-only users.
     */
    private class SingleCommentWidget extends CustomComponent {
        private SingleCommentWidget(Comment comment, T entity) {
            this.setSizeUndefined();
            this.setCompositionRoot(new MHorizontalLayout()
                    .withWidthUndefined()
                    .add(new MVerticalLayout()
                        .withWidthUndefined()
                        .withMargin(false)
                        .withSpacing(false)
                        .add(buildCommentWidget(comment))
                        .add(buildInfoWidget(comment), Alignment.MIDDLE_RIGHT))
                    .add(new FButton("")
                            .withEnabled(role != Role.READ_ONLY)
                            .withStyleName("icon-only")
                            .withIcon(FontAwesome.TRASH)
                            .withListener((Button.ClickListener) event -> {
                                // After the delete callback, refresh reloads the list from page 0.
                                config.removeOp.delete(comment, entity);
                                refresh();
                            })));
        }

        /**
         * Escapes the text, wraps each hashtag match in a styled span, and turns newlines into br
         * tags. Example: "hi #tag there" matches "#tag" at 3 to 7, giving "hi ", the span holding
         * "#tag", then " there".
         */
        private Component buildCommentWidget(Comment comment) {
            MCssLayout commentLayout = new MCssLayout()
                    .withWidth(450, Sizeable.Unit.PIXELS)
                    .withStyleName("comment-text");

            String commentText = HtmlUtils.htmlEscape(comment.getText());

            //add hash tag styling for text between hash symbol and next whitespace, hash symbol or end of text
            Matcher matcher = HASH_TAG_PATTERN.matcher(commentText);

            // Marks the end of the text already copied, so the plain text between matches is
            // copied only once.
            int currentCharIndex = 0;
            StringBuilder textBuilder = new StringBuilder();

            while (matcher.find()) {
                int hashTagStartIndex = matcher.start();
                int hashTagEndIndex = matcher.end();

                if (currentCharIndex < hashTagStartIndex) {
                    textBuilder.append(commentText, currentCharIndex, hashTagStartIndex);
                }

                //hashtag part of comment text
                String hashTag = commentText.substring(hashTagStartIndex, hashTagEndIndex);
                textBuilder.append(String.format("<span style=\"color: #197de1;text-decoration: underline;cursor: pointer;\">%s</span>", hashTag));
                currentCharIndex = hashTagEndIndex;
            }

            // Copies any text left after the last hashtag.
            if (currentCharIndex < commentText.length()) {
                textBuilder.append(commentText.substring(currentCharIndex));
            }

            // The br tags are added after escaping, so they stay as markup rather than turning
            // into entities.
            String htmlComment = textBuilder.toString().replace(LINE_SEPARATOR, "<br>");
            commentLayout.add(new MLabel(htmlComment).withContentMode(ContentMode.HTML));

            return commentLayout;
        }

        /**
         * The owner's username is escaped. A missing owner shows a pre-escaped "<Unknown>".
         * createTime is taken as seconds, and the multiplication by 1000L turns it into
         * milliseconds in long arithmetic for Date.
         */
        private Component buildInfoWidget(Comment comment) {
            return new MVerticalLayout()
                    .withWidthUndefined()
                    .withMargin(false)
                    .withSpacing(false)
                    .add(new MLabel(String.format("<span>From <b>%s</b> on %s<span>",
                            comment.getOwner() == null ? "&lt;Unknown&gt;" : HtmlUtils.htmlEscape(comment.getOwner().getUsername()),
                            sdf.format(new Date(comment.getCreateTime() * 1000L)))
                    ).withStyleName("font-small").withContentMode(ContentMode.HTML).withWidthUndefined());
        }
    }
}
