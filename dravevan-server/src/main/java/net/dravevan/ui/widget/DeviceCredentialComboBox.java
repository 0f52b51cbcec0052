/*
 * Provides a credentials selector with two fixed entries, Discover and Bind..., plus at most one
 * Bound (username) entry for a credential the user picked. Choosing Bind... opens the inner
 * DeviceCredentialWindow, a grid of device credentials whose Bind button calls
 * bindDeviceCredential(); choosing Discover drops the binding. The combo box holds the bound
 * credential. resolveComboBox() resets the selection with the value-change listener detached, so
 * programmatic selects do not run the listener's branches. Events reach the window, and through it
 * the comment window, via onEvent() only after the window has been opened.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.PasswordConverter;
import net.dravevan.common.ui.widget.grid.converter.SshKeyConverter;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.support.SecurityUtils;
import net.dravevan.ui.view.provider.DeviceCredentialsProvider;
import net.dravevan.unsorted.event.DravevanEvent;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.AuthMethod;

public class DeviceCredentialComboBox extends ComboBox implements EventListener<DravevanEvent> {

    /**
     * Item ids double as captions; the two fixed items stay in the list, and the bound item's id
     * is built from BOUND_FORMAT.
     */
    private static final String DISCOVERY_ITEM = "Discover";
    private static final String BIND_ITEM = "Bind...";
    private static final String BOUND_FORMAT = "Bound (%s)";

    /**
     * Null means discovery mode; when set, the list holds a matching Bound item whose id
     * getBoundItemId() derives from it.
     */
    private DeviceCredential boundDeviceCredential;

    private final Role role;
    private final SystemAccount account;
    private final VaadinCredentialService deviceCredentialService;
    private final VaadinCommentService commentService;

    private DeviceCredentialWindow deviceCredentialWindow;

    /**
     * Kept in a field so resolveComboBox() can remove and re-add this same instance. Selecting
     * Discover drops the bound item and credential, selecting Bind... opens the window, and any
     * other selected value is ignored.
     */
    private final Property.ValueChangeListener itemChangeListener = (Property.ValueChangeListener & Serializable) event -> {
        Object selectedValue = event.getProperty().getValue();

        if (DISCOVERY_ITEM.equals(selectedValue)) {
            if (this.boundDeviceCredential != null) {
                // The bound item id is recomputed from the stored credential, so this removal must
                // run before the field is nulled.
                removeItem(getBoundItemId(this.boundDeviceCredential));
                this.boundDeviceCredential = null;
            }

        } else if (BIND_ITEM.equals(selectedValue)) {
            showDeviceCredentialWindow();

        }
    };

    public DeviceCredentialComboBox(final Role role,
                                    final SystemAccount account,
                                    final VaadinCredentialService deviceCredentialService,
                                    final VaadinCommentService commentService) {
        super("Credentials");

        this.deviceCredentialService = deviceCredentialService;
        this.commentService = commentService;
        this.account = account;
        this.role = role;

        // With no new items, no text input and no null selection, only the listed items can be
        // chosen.
        this.setNewItemsAllowed(false);
        this.setNullSelectionAllowed(false);
        this.setTextInputAllowed(false);
        this.addItems(DISCOVERY_ITEM, BIND_ITEM);

        // Selected before the listener is attached, so the initial selection has no side effect.
        this.select(DISCOVERY_ITEM);

        this.addValueChangeListener(this.itemChangeListener);
    }

    /**
     * Puts the selection back on the bound item, or on Discover when nothing is bound. The
     * listener is detached meanwhile so these programmatic selects do not run the Discover or
     * Bind... branches.
     */
    private void resolveComboBox() {
        this.removeValueChangeListener(this.itemChangeListener);

        if (this.boundDeviceCredential == null) {
            select(DISCOVERY_ITEM);
        } else {
            this.select(getBoundItemId(this.boundDeviceCredential));
        }

        this.addValueChangeListener(this.itemChangeListener);
    }

    /**
     * Closes the most recently opened window, if any; each Bind... selection replaces this
     * reference with a new window.
     */
    public void closeWindow() {
        if (Objects.nonNull(this.deviceCredentialWindow)) {
            this.deviceCredentialWindow.close();
        }
    }

    /**
     * A fresh window is created and built on every Bind... selection, so build() has always run
     * before the window can receive events.
     */
    private void showDeviceCredentialWindow() {
        this.deviceCredentialWindow = new DeviceCredentialWindow();
        this.deviceCredentialWindow.build();

        UiUtils.showWindow(this.deviceCredentialWindow, this.getUI());
        this.deviceCredentialWindow.focus();
    }

    /**
     * Replaces any previous binding: the old Bound item is removed under its own id first, then
     * the new item is added and selected. That select fires the listener, which ignores Bound
     * items. Example: binding user admin adds and selects Bound (admin). Two credentials with the
     * same username produce the same item id.
     */
    public void bindDeviceCredential(DeviceCredential deviceCredential) {
        if (boundDeviceCredential != null) {
            this.removeItem(getBoundItemId(this.boundDeviceCredential));
        }

        String boundedDeviceCredentialsItem = getBoundItemId(deviceCredential);
        this.addItem(boundedDeviceCredentialsItem);
        this.select(boundedDeviceCredentialsItem);
        this.boundDeviceCredential = deviceCredential;
    }

    public void reset() {
        if (boundDeviceCredential != null) {
            this.removeItem(getBoundItemId(this.boundDeviceCredential));
        }
        this.boundDeviceCredential = null;
        this.resolveComboBox();
    }

    private String getBoundItemId(DeviceCredential deviceCredential) {
        return String.format(BOUND_FORMAT, deviceCredential.getUsername());
    }

    /**
     * Returns null while Discover is in effect.
     */
    public DeviceCredential getSelectedDeviceCredential() {
        return boundDeviceCredential;
    }

    @Override
    public void onEvent(DravevanEvent event) {
        // the window only exists once the user has opened it
        if (Objects.nonNull(deviceCredentialWindow)) {
            deviceCredentialWindow.onEvent(event);
        }
    }

    /**
     * Picker window with a credential grid, a comment window and Cancel/Bind buttons; it uses the
     * outer combo box's role, account and services.
     */
    private class DeviceCredentialWindow extends FWindow implements EventListener<DravevanEvent> {

        private ShowDeviceCredentialPopup showPasswordPopup = new ShowDeviceCredentialPopup();

        private CommentWindow<DeviceCredential> commentWindow;
        private GridWidget<DeviceCredential> gridWidget;

        public void build() {
            this.addStyleName("z-index-20000");

            this.gridWidget = buildDeviceCredentialGrid(role);
            this.commentWindow = new CommentWindow<>(role);

            // The Config supplies four callbacks to CommentWindow: save a comment, delete a
            // comment, build header lines for a credential, and load comments.
            CommentWindow.Config<DeviceCredential> config = new CommentWindow.Config<>(
                    (comment, deviceCredential) -> {
                        // The comment is stamped with the logged-in account and linked to the
                        // credential before saving. The saved instance is returned, and the row is
                        // refreshed so the comment column picks up the new comment.
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setDeviceCredential(deviceCredential);
                        comment = commentService.saveComment(account, comment, deviceCredential);

                        gridWidget.updateRow(deviceCredential);
                        return comment;
                    },
                    (comment, deviceCredential) -> {
                        commentService.deleteComment(account, comment, deviceCredential);

                        // The row needs a refresh only once the last comment is gone, because the
                        // comment column's value depends only on whether any comments exist.
                        if (!commentService.hasComments(deviceCredential)) {
                            gridWidget.updateRow(deviceCredential);
                        }

                    },
                    (deviceCredential) -> {
                        CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                                .text("Name: " + deviceCredential.getUsername())
                                .build();

                        // The header never shows the password itself: SSH-key credentials show SSH
                        // key, others show the length, e.g. a 6-character password gives 6
                        // characters long.
                        CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder()
                                .text("Password: " + (deviceCredential.getAuthMethod().equals(AuthMethod.SSH_KEY) ? "SSH key" : deviceCredential.getPassword().length() + " characters long"))
                                .build();

                        return Arrays.asList(first, second);
                    },
                    commentService::getComments);

            this.commentWindow.setConfig(config);

            this.setContent(new MVerticalLayout()
                    .add(this.gridWidget)
                    .add(new MHorizontalLayout().withSizeUndefined()
                            .add(new MButton().withCaption("Cancel")
                                    .withListener((Button.ClickListener & Serializable) event -> this.close()))
                            .add(new MButton().withCaption("Bind")
                                    .withListener((Button.ClickListener & Serializable) event -> {
                                        // Bind with no selected row does nothing and leaves the
                                        // window open.
                                        DeviceCredential dc = this.gridWidget.getFirstSelectedEntity();
                                        if (dc != null) {
                                            bindDeviceCredential(dc);
                                            this.close();
                                        }
                                    })
                            ), Alignment.MIDDLE_RIGHT)
            );

            this.setWidth(700, Unit.PIXELS);
            this.center();
            this.setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Select credentials</span>");
            this.setCaptionAsHtml(true);
            this.setResizable(false);

            this.addStyleName("scheduled-tasks-window");

            // Runs on every close, whether from Cancel or Bind. After Cancel, the combo box would
            // still show Bind..., so this restores Discover or the bound item.
            this.addCloseListener((CloseListener & Serializable) e -> {
                resolveComboBox();
            });
        }

        @Override
        public void close() {
            // Closing the picker also closes the comment window opened from it.
            super.close();
            this.commentWindow.close();
        }

        private GridWidget<DeviceCredential> buildDeviceCredentialGrid(final Role role) {
            GridWidget<DeviceCredential> grid = new GridWidget<>(DeviceCredential.class, new DeviceCredentialsProvider(deviceCredentialService));

            grid.addColumns(
                    new ColumnSpec("username", "Username"),
                    new ColumnSpec("password", "Password", new PasswordConverter(), new TypedPropertyValueGenerator<>(DeviceCredential.class, String.class, (TypedPropertyValueGenerator.ValueGenerator<DeviceCredential, String> & Serializable) deviceCredential -> {
                        // Secured passwords are masked before display, one * per character (abc
                        // becomes ***); unsecured or null passwords pass through unchanged.
                        if (deviceCredential.isSecured() && Objects.nonNull(deviceCredential.getPassword())) {
                            return deviceCredential.getPassword().replaceAll(".", "*");
                        }
                        return deviceCredential.getPassword();
                    })),
                    new ColumnSpec("sshKey", "SSH key", new SshKeyConverter()),
                    new ColumnSpec("description", "Description"),
                    new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
                        DeviceCredential deviceCredential = (DeviceCredential) event.getItemId();
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, deviceCredential);
                        UiUtils.showWindow(commentWindow, getUI());
                    }), new TypedPropertyValueGenerator<>(DeviceCredential.class,
                            Object.class,
                            (TypedPropertyValueGenerator.ValueGenerator<DeviceCredential, Object> & Serializable)
                                    deviceCredential -> commentService.hasComments(deviceCredential) ? deviceCredential : null)
                    )
            );

            grid.addHeaderComponent(new FButton("Show password")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                DeviceCredential deviceCredential = grid.getFirstSelectedEntity();

                                // Secured passwords are never shown in clear text, so only
                                // unsecured ones reach the popup. The MultiCondition below ties
                                // the button to a non-read-only role and a single selected row.
                                if (deviceCredential.isSecured()) {
                                    UiUtils.showNotification("Info", "<p>Can not show cleartext password for secured passwords</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                                } else {
                                    showPasswordPopup.showDeviceCredential(deviceCredential);
                                }
                            }),
                    new MultiCondition()
                            .add((AccessCondition & Serializable) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE),
                    showPasswordPopup);

            grid.addHeaderComponent(new FButton("Show all passwords")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                // The caption records the toggle state. Showing removes the
                                // masking converter and lets search match within passwords; hiding
                                // restores both, and refreshRows() redraws the grid. Secured
                                // passwords stay starred either way, because the value generator
                                // masks them before any converter runs.
                                if (event.getButton().getCaption().equals("Show all passwords")) {
                                    event.getButton().setCaption("Hide all passwords");

                                    grid.getColumn("password").setConverter(null);
                                    ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(true);

                                    grid.refreshRows();
                                } else {
                                    event.getButton().setCaption("Show all passwords");

                                    grid.getColumn("password").setConverter(new PasswordConverter());
                                    ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                                    grid.refreshRows();
                                }
                            }),
                    (ComponentCondition) () -> role != Role.READ_ONLY);

            grid.addSearchField();

            grid.addHeaderComponent(
                    new FButton()
                            .withCaption("Comment")
                            .withStyleName("button-right")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                // Opens all comments for the selected credential in FULL mode,
                                // unlike the icon click, which uses PARTIAL.
                                DeviceCredential deviceCredential = grid.getFirstSelectedEntity();

                                commentWindow.showComments(CommentWindow.DisplayMode.FULL, deviceCredential);
                                UiUtils.showWindow(commentWindow, getUI());
                            }),
                    new MultiCondition()
                            .add((AccessCondition & Serializable) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE)
            );

            // Only the comment column gets the grid-image-cursor style, marking its clickable
            // icon; other cells get no extra style.
            grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
                if (cellReference.getPropertyId().equals("comment")) {
                    return "grid-image-cursor";
                }

                return null;
            });

            return grid;
        }

        @Override
        public void onEvent(DravevanEvent event) {
            commentWindow.onEvent(event);
        }
    }
}
