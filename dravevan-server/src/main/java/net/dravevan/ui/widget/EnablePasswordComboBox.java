/*
 * Lets the user either leave the enable password to discovery or bind one stored enable password.
 * Choosing "Bind..." opens an inner window with a paged grid of stored passwords, and its Bind
 * button calls bindEnablePassword, which adds and selects a "Bound (...)" item. Any close of that
 * window calls resolveComboBox, which reselects the item that matches boundEnablePassword while
 * the value-change listener is detached. Events given to onEvent pass to the window and from there
 * to its comment window, whose callbacks save or delete comments through the comment service and
 * update the affected grid row.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.PasswordConverter;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.support.SecurityUtils;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Offers "Discover", "Bind..." and at most one "Bound (...)" item. getSelectedEnablePassword is
 * null unless a password is bound.
 */
public class EnablePasswordComboBox extends ComboBox implements EventListener<DravevanEvent> {

    /**
     * These strings are the item ids themselves, and the listener matches the selected value
     * against them with equals.
     */
    private static final String DISCOVERY_ITEM = "Discover";
    private static final String BIND_ITEM = "Bind...";
    /**
     * The id holds only the length, so removing the item works only because getBoundItemId
     * rebuilds the same string from the same stored password.
     */
    private static final String BOUND_FORMAT = "Bound (%s characters length)";

    /**
     * Null means nothing is bound. Only bindEnablePassword sets it, and reset or selecting
     * Discover clears it.
     */
    private EnablePassword boundEnablePassword;

    private final Role role;
    private final SystemAccount account;
    private final VaadinCredentialService vaadinCredentialService;
    private final VaadinCommentService vaadinCommentService;
    /**
     * Built once and reused each time "Bind..." is chosen, so its grid and comment window persist
     * between openings.
     */
    private final EnablePasswordWindow enablePasswordWindow;

    public EnablePasswordComboBox(Role role, SystemAccount account,
            VaadinCredentialService vaadinCredentialService,
            VaadinCommentService vaadinCommentService) {
        super("Enable/Configure password");

        this.vaadinCredentialService = vaadinCredentialService;
        this.vaadinCommentService = vaadinCommentService;
        this.account = account;
        this.role = role;

        // Only the fixed items can be chosen: no typing, no new items, no empty selection.
        this.setNewItemsAllowed(false);
        this.setNullSelectionAllowed(false);
        this.setTextInputAllowed(false);

        // Created after the fields are assigned, because the inner window reads role while it
        // builds its grid.
        this.enablePasswordWindow = new EnablePasswordWindow();

        this.addItems(DISCOVERY_ITEM, BIND_ITEM);
        // Selected before the listener is attached, so the initial value does not trigger it.
        this.select(DISCOVERY_ITEM);
        // The field initializer has already run by this point, even though the field is declared
        // at the end of the class.
        this.addValueChangeListener(itemChangeListener);
    }

    /**
     * Called from reset and from the window's close listener, so the shown item always follows
     * boundEnablePassword.
     */
    private void resolveComboBox() {
        // Detached so the programmatic select neither reopens the bind window nor clears the
        // binding.
        this.removeValueChangeListener(itemChangeListener);
        if (this.boundEnablePassword == null) {
            this.select(DISCOVERY_ITEM);
        }
        else {
            this.select(getBoundItemId(this.boundEnablePassword));
        }
        this.addValueChangeListener(itemChangeListener);
    }

    public void closeWindow() {
        this.enablePasswordWindow.close();
    }

    private void showEnablePasswordWindow() {
        UiUtils.showWindow(enablePasswordWindow, this.getUI());
        // Rows are reloaded from the credential service each time the window opens, so newly
        // stored passwords appear.
        this.enablePasswordWindow.refresh();
        this.enablePasswordWindow.focus();
    }

    /**
     * Called by the window's Bind button and by outside callers. The argument and its password
     * must be non-null, because the item id is built from the password length.
     */
    public void bindEnablePassword(EnablePassword enablePassword) {
        // Removing the old item keeps at most one "Bound" item in the list.
        if (this.boundEnablePassword != null) {
            this.removeItem(getBoundItemId(this.boundEnablePassword));
        }
        String boundedDeviceCredentialsItem = getBoundItemId(enablePassword);
        this.addItem(boundedDeviceCredentialsItem);
        // The listener ignores "Bound" items, so this select has no side effects.
        this.select(boundedDeviceCredentialsItem);
        this.boundEnablePassword = enablePassword;
    }

    /**
     * With nothing bound, this only reselects Discover.
     */
    public void reset() {
        if (this.boundEnablePassword != null) {
            this.removeItem(getBoundItemId(this.boundEnablePassword));
        }
        this.boundEnablePassword = null;
        this.resolveComboBox();
    }

    /**
     * Throws NullPointerException if the password is null.
     */
    private String getBoundItemId(EnablePassword enablePassword) {
        // For example, an 8-character password gives "Bound (8 characters length)".
        return String.format(BOUND_FORMAT, enablePassword.getPassword().length());
    }

    /**
     * Null while Discover is selected, after reset, or before any bind.
     */
    public EnablePassword getSelectedEnablePassword() {
        return this.boundEnablePassword;
    }

    /**
     * Forwarded so that the nested comment window receives the application events.
     */
    @Override
    public void onEvent(DravevanEvent event) {
        this.enablePasswordWindow.onEvent(event);
    }

    /**
     * A grid of stored enable passwords with Show password and Comment header buttons, a comment
     * icon column, and Cancel and Bind buttons below the grid.
     */
    private class EnablePasswordWindow extends FWindow implements EventListener<DravevanEvent> {

        /**
         * Passed to the Show password header button as its extra component, which gives the popup
         * a place in the window.
         */
        private final ShowEnablePasswordPopup showEnablePasswordPopup = new ShowEnablePasswordPopup();
        private final CommentWindow<EnablePassword> commentWindow;
        private final GridWidget<EnablePassword> gridWidget;

        EnablePasswordWindow() {
            this.addStyleName("z-index-20000");
            this.gridWidget = buildEnablePasswordGrid(role);

            // The callbacks save a comment, delete one, build the header lines and load the
            // comments, all for one EnablePassword row.
            CommentWindow.Config<EnablePassword> config = new CommentWindow.Config<>(
                    (comment, enablePassword) -> {
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setEnablePassword(enablePassword);

                        // The returned comment replaces the argument. The row is updated so its
                        // comment icon appears.
                        comment = vaadinCommentService.saveComment(account, comment, enablePassword);

                        gridWidget.updateRow(enablePassword);

                        return comment;
                    },
                    (comment, enablePassword) -> {
                        vaadinCommentService.deleteComment(account, comment, enablePassword);
                        // The row is refreshed only when the last comment is gone, which removes
                        // its icon.
                        if (!vaadinCommentService.hasComments(enablePassword)) {
                            gridWidget.updateRow(enablePassword);
                        }
                    },
                    enablePassword -> {
                        // Only the length is exposed: an 8-character password gives "Password: 8
                        // characters long", never the text.
                        String info = "Password: " + enablePassword.getPassword().length() + " characters long";
                        CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
                        return Collections.singletonList(first);
                    },
                    vaadinCommentService::getComments
            );

            this.commentWindow = new CommentWindow<>(role);
            this.commentWindow.setConfig(config);

            this.setContent(new MVerticalLayout().add(gridWidget)
                    .add(new MHorizontalLayout().withSizeUndefined()
                            .add(new MButton().withCaption("Cancel").withListener(event -> this.close()))
                            .add(new MButton().withCaption("Bind").withListener(event -> {
                                // getFirstSelectedEntity returns the grid's first selected row, or
                                // null when no row is selected.
                                EnablePassword ep = this.gridWidget.getFirstSelectedEntity();
                                // With no selection, Bind does nothing and the window stays open.
                                if (ep != null) {
                                    bindEnablePassword(ep);
                                    this.close();
                                }
                            })), Alignment.MIDDLE_RIGHT));
            // Fixed at 600 pixels wide and not resizable. The grid is set to full height in
            // buildEnablePasswordGrid.
            this.setWidth(600, Sizeable.Unit.PIXELS);
            this.center();
            this.setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Select credentials</span>");
            this.setCaptionAsHtml(true);
            this.setResizable(false);
            this.addStyleName("scheduled-tasks-window");

            // Every close path, including Cancel and closeWindow, resets the shown item from
            // boundEnablePassword. Without this, "Bind..." would stay selected after Cancel.
            this.addCloseListener((Window.CloseListener & Serializable) e -> resolveComboBox());
        }

        private GridWidget<EnablePassword> buildEnablePasswordGrid(Role role) {
            GridWidget<EnablePassword> grid = new GridWidget<>(EnablePassword.class, new EntityProvider<EnablePassword>() {
                @Override
                public List<EnablePassword> getEntities(String searchText, Pageable pageable) {
                    // Search text is ignored; only paging is applied.
                    return vaadinCredentialService.pageAndSearchEnablePasswords(pageable);
                }

                @Override
                public int size(String searchText) {
                    // The total comes from the service independently of the fetched pages and
                    // ignores the search text, like getEntities.
                    return vaadinCredentialService.countEnablePasswords();
                }
            });

            grid.addColumns(
                    new ColumnSpec("password", "Password", new PasswordConverter()),
                    new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"),
                            new ImageRenderer(
                                    event -> {
                                        // The clicked row's item id is the EnablePassword entity
                                        // itself. Clicking the icon opens the PARTIAL view, while
                                        // the Comment button opens FULL.
                                        EnablePassword enablePassword = (EnablePassword) event.getItemId();
                                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, enablePassword);
                                        UiUtils.showWindow(commentWindow, this.getUI());
                                    }),
                            new TypedPropertyValueGenerator<>(EnablePassword.class, Object.class,
                                    item -> {
                                        EnablePassword enablePassword = item;
                                        // Returns null for passwords without comments, so only
                                        // commented rows carry a value in this column.
                                        return vaadinCommentService.hasComments(enablePassword) ? enablePassword : null;
                                    }
                            )
                    )
            );

            // The button is gated by a MultiCondition that joins the non-read-only role check with
            // DefinedConditions.SELECTION_ONE. The listener dereferences the first selected entity
            // directly, so it depends on that gating to have a selected row.
            grid.addHeaderComponent(
                    new FButton("Show password").withListener(
                            event -> {
                                EnablePassword enablePassword = grid.getFirstSelectedEntity();
                                // Secured passwords are never sent to the popup in cleartext. Only
                                // a notification is shown.
                                if (enablePassword.isSecured()) {
                                    UiUtils.showNotification("Info",
                                            "<p>Can not show cleartext password for secured passwords</p>",
                                            Notification.Type.ASSISTIVE_NOTIFICATION);
                                }
                                else {
                                    showEnablePasswordPopup.showEnablePassword(enablePassword.getPassword());
                                }
                            }
                    ),
                    new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE),
                    showEnablePasswordPopup
            );

            // Gated by the same role and selection conditions as Show password, and opens the FULL
            // comment view for the selected row.
            grid.addHeaderComponent(
                    new FButton().withCaption("Comment")
                            .withStyleName("button-right")
                            .withListener(
                                    event -> {
                                        EnablePassword enablePassword = grid.getFirstSelectedEntity();
                                        this.commentWindow.showComments(
                                                CommentWindow.DisplayMode.FULL, enablePassword);
                                        UiUtils.showWindow(this.commentWindow, this.getUI());
                                    }
                            ),
                    new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE)
            );

            // The intersection cast makes the lambda Serializable, which the Vaadin component
            // needs in order to be serialized with the session.
            grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
                // Only the comment column gets the clickable-image cursor style.
                if (cellReference.getPropertyId().equals("comment")) {
                    return "grid-image-cursor";
                }

                return null;
            });
            grid.setFullHeight();

            return grid;
        }

        void refresh() {
            // Reloads both the page and the count from the provider above.
            this.gridWidget.refreshRows();
        }

        @Override
        public void onEvent(DravevanEvent event) {
            // The window itself does not handle events. It only forwards them to its comment
            // window.
            this.commentWindow.onEvent(event);
        }
    }

    /**
     * A field, so that resolveComboBox can remove and re-add the same listener instance. The
     * Serializable cast serves the same purpose as for the cell style generator.
     */
    private final Property.ValueChangeListener itemChangeListener = (Property.ValueChangeListener & Serializable) event -> {
        Object selectedValue = event.getProperty().getValue();
        // Switching back to Discover drops the binding and its "Bound" item.
        if (DISCOVERY_ITEM.equals(selectedValue)) {
            if (boundEnablePassword != null) {
                // Removed before clearing the field, because the item id is rebuilt from the
                // password that is still stored.
                removeItem(getBoundItemId(boundEnablePassword));
                boundEnablePassword = null;
            }
        }
        else if (BIND_ITEM.equals(selectedValue)) {
            // "Bind..." stays selected while the window is open. The close listener then reselects
            // either Discover or the bound item.
            showEnablePasswordWindow();
        }
    };
}
