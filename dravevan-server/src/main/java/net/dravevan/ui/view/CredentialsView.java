/*
 * Builds the credentials settings screen as two collapsible stack panels, one listing device login
 * credentials and one listing enable/configure passwords. Each panel is filled with a grid, header
 * buttons, a comment window and a help popup when its open callback runs. enter rebuilds
 * everything through buildUi, which first creates the add/show popups and usage windows that those
 * callbacks later reuse, so buildUi must run before either panel callback. Saves and deletions go
 * through VaadinCredentialService and VaadinCommentService, and the affected grid is refreshed
 * afterwards; onEvent keeps both grids current when entity-set, batch-finished or comment events
 * arrive.
 */
package net.dravevan.ui.view;

import com.vaadin.data.util.converter.Converter;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.UI;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.PasswordConverter;
import net.dravevan.common.ui.widget.grid.converter.SshKeyConverter;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.dto.EnablePasswordInfo;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Role;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.BooleanToStringConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.view.provider.DeviceCredentialsProvider;
import net.dravevan.ui.widget.AddDeviceCredentialPopup;
import net.dravevan.ui.widget.AddEnablePasswordPopup;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.ShowDeviceCredentialPopup;
import net.dravevan.ui.widget.ShowEnablePasswordPopup;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.AuthMethod;

/**
 * Registered as a Spring view under VIEW, and also the confirm listener of the add-credential
 * popup, so that popup's submissions arrive in onConfirm.
 */
@SpringView(name = CredentialsView.VIEW)
public class CredentialsView extends AbstractApplicationView implements ConfirmListener<AddDeviceCredentialPopup.DeviceCredentialsAdditionEvent> {

    private static final Logger log = LoggerFactory.getLogger(CredentialsView.class);

    /**
     * Navigation path of this view; getViewName returns the same constant, so the annotation and
     * the reported name stay identical.
     */
    public static final String VIEW = "menu/settings/credentials";

    /**
     * Performs saving, deleting, paging, counting and device-usage lookups for both entity types,
     * and reports rejected operations as ServiceException, whose message is shown to the user.
     */
    private final VaadinCredentialService dcService;
    /**
     * Saves, deletes, lists and checks comments on both entity types; its hasComments result also
     * decides whether a row gets a comment icon.
     */
    private final VaadinCommentService vaadinCommentService;

    // Device credentials
    private GridWidget<DeviceCredential> credentialGridWidget;
    /**
     * Replaced on each buildUi call; onConfirm handles its submissions and hides it only after a
     * successful save.
     */
    private AddDeviceCredentialPopup addDeviceCredentialPopup;
    private ShowDeviceCredentialPopup showDeviceCredentialPopup;
    /**
     * One window per view build, reused for every Show usage click on the credential grid; it
     * keeps the credential last shown in its own field.
     */
    private ShowCredentialsUsageWindow showCredentialsUsageWindow;

    // Enable passwords
    private GridWidget<EnablePassword> enablePasswordGridWidget;
    private AddEnablePasswordPopup addEnablePasswordPopup;
    private ShowEnablePasswordPopup showEnablePasswordPopup;
    /**
     * One window per view build, reused for every Show usage click on the enable-password grid.
     */
    private ShowEnablePasswordUsageWindow showEnablePasswordUsageWindow;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The superclass handles the event first, then the whole layout is rebuilt for the current
        // role, so role-dependent buttons match the user on every entry.
        super.enter(event);
        buildUi(getRole());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);
        // Entity-set changes refresh only the grid whose entity class matches, and other classes
        // are ignored. A finished batch reloads the credential grid, and a comment event updates
        // only the one row whose icon may have changed. The grid fields are assigned only inside
        // the stack-open callbacks, so each branch expects the matching panel to have been built.
        if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            if (esce.getEntityClass() == DeviceCredential.class) {
                credentialGridWidget.refreshRows();
            } else if (esce.getEntityClass() == EnablePassword.class) {
                enablePasswordGridWidget.refreshRows();
            }
        } else if (event instanceof BatchExecutionFinishedEvent) {
            credentialGridWidget.refreshRows();
        } else if (event instanceof CommentEvent) {
            CommentEvent ce = (CommentEvent) event;
            if (ce.getCommentTarget() instanceof DeviceCredential) {
                credentialGridWidget.updateRow((DeviceCredential) ce.getCommentTarget());
            } else if (ce.getCommentTarget() instanceof EnablePassword) {
                enablePasswordGridWidget.updateRow((EnablePassword) ce.getCommentTarget());
            }
        }
    }

    @Override
    protected void buildUi(Role role) {
        // Clearing first stops repeated enter calls from stacking a second pair of panels under
        // the old ones.
        this.removeAllComponents();

        // Popups and windows are created before the panels because the grid header buttons built
        // later reference these fields.
        this.addDeviceCredentialPopup = new AddDeviceCredentialPopup();
        this.addDeviceCredentialPopup.build();
        this.addDeviceCredentialPopup.addConfirmListener(this);
        this.showDeviceCredentialPopup = new ShowDeviceCredentialPopup();
        this.showCredentialsUsageWindow = new ShowCredentialsUsageWindow();

        this.addEnablePasswordPopup = new AddEnablePasswordPopup();
        this.addEnablePasswordPopup.build();
        // On ServiceException the message is shown and the popup stays visible, so the entry can
        // be corrected, and the grid refresh is skipped. On success the popup is hidden and the
        // rows reloaded. Unlike device credentials in onConfirm, no account group is passed here.
        this.addEnablePasswordPopup.addConfirmListener(event -> {
            try {
                dcService.save(event.getEnablePassword());
                addEnablePasswordPopup.setPopupVisible(false);
            } catch (ServiceException e) {
                UiUtils.showNotification("Info", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            enablePasswordGridWidget.refreshRows();
        });
        this.showEnablePasswordPopup = new ShowEnablePasswordPopup();
        this.showEnablePasswordUsageWindow = new ShowEnablePasswordUsageWindow();

        final UI ui = getUI();
        // Each panel gets a callback that receives the panel and fills it; the grid fields stay
        // null until that callback has run.
        MPanel deviceCredentialsStack = UiUtils.createStackPanel(ui, "Device credentials", true, this::onDeviceCredentialsStackOpen);
        MPanel enablePasswordStack = UiUtils.createStackPanel(ui, "Enable / Configure passwords", true, this::onEnablePasswordStackOpen);

        this.add(deviceCredentialsStack);
        this.add(enablePasswordStack);
        // Only a top margin is set, and the height is left undefined so the view grows with the
        // panels' content.
        this.setMargin(new MarginInfo(true, false, false, false));
        this.withHeightUndefined();
    }

    private void onEnablePasswordStackOpen(MPanel stack) {
        // The comment window takes the role at build time and is subscribed to view events through
        // addEventListener.
        final CommentWindow<EnablePassword> epCommentWindow = new CommentWindow<>(getRole());
        // Config takes four functions: save a comment, delete a comment, build the header lines,
        // and load an entity's comments. On save the owner and target are set first, the stored
        // comment returned by the service replaces the argument, and the row is updated so its
        // comment icon appears.
        final CommentWindow.Config<EnablePassword> epConfig = new CommentWindow.Config<>((comment, enablePassword) -> {
            comment.setOwner(getAccount());
            comment.setEnablePassword(enablePassword);
            comment = vaadinCommentService.saveComment(getAccount(), comment, enablePassword);

            enablePasswordGridWidget.updateRow(enablePassword);
            return comment;
        }, (comment, enablePassword) -> {
            // The row is updated only when the last comment is gone, because the icon column's
            // generated value switches from the entity to null only then; deleting one of three
            // comments leaves it unchanged.
            vaadinCommentService.deleteComment(getAccount(), comment, enablePassword);
            if (!vaadinCommentService.hasComments(enablePassword)) {
                enablePasswordGridWidget.updateRow(enablePassword);
            }
        }, enablePassword -> {
            // The header reveals only the length, so an eight-character password reads "Password:
            // 8 characters long".
            String info = "Password: " + enablePassword.getPassword().length() + " characters long";
            CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
            return Collections.singletonList(first);
        }, vaadinCommentService::getComments);
        epCommentWindow.setConfig(epConfig);
        addEventListener(epCommentWindow);

        // Both provider methods ignore searchText, and this grid gets no search field. Paging is
        // delegated to the service, and the result is copied into a new ArrayList.
        final GridWidget<EnablePassword> grid = new GridWidget<>(EnablePassword.class, new EntityProvider<EnablePassword>() {
            @Override
            public List<EnablePassword> getEntities(String searchText, Pageable pageable) {
                return new ArrayList<>(dcService.pageAndSearchEnablePasswords(pageable));
            }

            @Override
            public int size(String searchText) {
                return dcService.countEnablePasswords();
            }
        });

        // For the comment column, the value generator returns the entity itself when it has
        // comments and null otherwise, and that value goes through ResourceConverter with the
        // comment image path. Clicking the image opens the comment window in PARTIAL mode for the
        // clicked row.
        grid.addColumns(
            new ColumnSpec("password", "Password", new PasswordConverter()),
            new ColumnSpec("usedByDevices", "Used by devices"),
            new ColumnSpec("boundToDevices", "Bound to devices"),
            new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"),
                    new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
                        // The cast relies on the click event's item id being the row's
                        // EnablePassword.
                        EnablePassword enablePassword = (EnablePassword) event.getItemId();
                        epCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, enablePassword);
                        UiUtils.showWindow(epCommentWindow, getUI());
                    }),
                    new TypedPropertyValueGenerator<>(EnablePassword.class, Object.class,
                            (TypedPropertyValueGenerator.ValueGenerator<EnablePassword, Object> & Serializable) item -> {
                                EnablePassword ep = item;
                                return vaadinCommentService.hasComments(ep) ? ep : null;
                    }))
        );

        // The access lambda is true for every role except READ_ONLY; the add popup is passed to
        // the header together with the button.
        grid.addHeaderComponent(new FButton("Add"),
                (AccessCondition) () -> getRole() != Role.READ_ONLY,
                addEnablePasswordPopup);

        // One removal dialog per grid. Its click handler is replaced on every Remove click, and
        // the Yes branch reads the selection at confirmation time, not when the dialog opened.
        final ConfirmDialogPopup enPasswordRemovalDialog = new ConfirmDialogPopup();
        enPasswordRemovalDialog.setYesButtonText("Delete");
        enPasswordRemovalDialog.setNoButtonText("Cancel");
        enPasswordRemovalDialog.setTitle("Delete these enable passwords ?");
        enPasswordRemovalDialog.setDescription("<span>Deleting this enable passwords will remove them from Dravevan.<br><br>" +
                "Any devices using them these enable passwords will be re-discovered.<br><br>" +
                "Any devices these enable passwords were bound to will be switched to 'Discover' enable password method, all will be re-discovered.</span>");
        grid.addHeaderComponent((new FButton("Remove")).withListener((Button.ClickListener & Serializable) event -> {
            enPasswordRemovalDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                    // Every selected row is sent for deletion. If the service rejects it, a
                    // warning is shown and the dialog stays open; otherwise the grid reloads and
                    // the dialog closes.
                    List<EnablePassword> enablePasswords = enablePasswordGridWidget.getSelectedEntities();

                    try {
                        dcService.delete(enablePasswords, getAccount());
                    } catch (ServiceException e) {
                        UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    enablePasswordGridWidget.refreshRows();
                    enPasswordRemovalDialog.close();
                }

                @Override
                public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                    enPasswordRemovalDialog.close();
                }
            });

            enPasswordRemovalDialog.show();
        }), new MultiCondition()
                .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                .add(DefinedConditions.SELECTION_POSITIVE),
                enPasswordRemovalDialog);

        grid.addHeaderComponent(new FButton("Show password").withListener((Button.ClickListener & Serializable) event -> {
                    EnablePassword enablePassword = grid.getFirstSelectedEntity();
                    // Secured passwords produce only a notification; other passwords are passed in
                    // clear text to the show popup.
                    if (enablePassword.isSecured()) {
                        UiUtils.showNotification("Info", "<p>Can not show cleartext password for secured passwords</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
                    } else {
                        showEnablePasswordPopup.showEnablePassword(enablePassword.getPassword());

                    }
                }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE),
                showEnablePasswordPopup);
        // Show usage carries no role check, only the single-selection condition; the usage window
        // counts devices itself before opening.
        grid.addHeaderComponent(new FButton("Show usage").withListener((Button.ClickListener & Serializable) event ->
                        showEnablePasswordUsageWindow.showDevices(grid.getFirstSelectedEntity())),
                DefinedConditions.SELECTION_ONE);


        grid.addHeaderComponent(
                new FButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            EnablePassword enablePassword = grid.getFirstSelectedEntity();
                            // FULL mode is used from the header button, PARTIAL from the grid's
                            // image cell.
                            epCommentWindow.showComments(CommentWindow.DisplayMode.FULL, enablePassword);
                            UiUtils.showWindow(epCommentWindow, getUI());
                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Multi-selection lets Remove act on several rows at once. The cell style generator gives
        // only the comment column a dedicated style class and returns null for every other cell.
        grid.withMultiSelectionModel();
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference ->
                cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);
        // Assigned only here, which is when onEvent and the comment callbacks can start refreshing
        // this grid.
        enablePasswordGridWidget = grid;


        // Header and footer are removed so the dialog works as a plain text popup, opened by the
        // link-styled button under the grid.
        final ConfirmDialogPopup infoPopup = new ConfirmDialogPopup();
        infoPopup.setDescription("<p>These passwords will be used when switching devices into Enable / Configure mode.<br>" +
                "Dravevan will discover which password to use automatically, or you can bind a password to devices manually.</p>" +
                "<p>Please note that the password of the login user will always be tried to switch to Enable / Configure mode first.</p>");

        infoPopup.removeHeader();
        infoPopup.removeFooter();

        // The grid and the right-aligned help link are stacked without spacing inside a full-width
        // panel that becomes the stack's content.
        stack.setContent(new MPanel()
                .withStyleName("stackpanel-content")
                .withContent(new MVerticalLayout()
                        .withSpacing(false)
                        .add(grid)
                        .add(new MHorizontalLayout()
                                        .withSizeUndefined()
                                        .add(infoPopup)
                                        .add(new FButton("When will these passwords be used?")
                                                .withStyleName("link", "font-small")
                                                .withListener((Button.ClickListener & Serializable) e -> infoPopup.show())),
                                Alignment.MIDDLE_RIGHT))
                .withWidth(100f, Sizeable.Unit.PERCENTAGE)
        );
    }

    private void onDeviceCredentialsStackOpen(MPanel stack) {

        // Mirrors the enable-password comment window, but writes the comment's device-credential
        // target and updates the credential grid.
        final CommentWindow<DeviceCredential> dcCommentWindow = new CommentWindow<>(getRole());
        final CommentWindow.Config<DeviceCredential> config = new CommentWindow.Config<>((comment, deviceCredential) -> {
            comment.setOwner(getAccount());
            comment.setDeviceCredential(deviceCredential);
            comment = vaadinCommentService.saveComment(getAccount(), comment, deviceCredential);

            // The row is updated after saving so the comment icon shows up for a credential's
            // first comment.
            credentialGridWidget.updateRow(deviceCredential);
            return comment;
        }, (comment, deviceCredential) -> {
            vaadinCommentService.deleteComment(getAccount(), comment, deviceCredential);
            // As with enable passwords, the row changes only when the deleted comment was the last
            // one.
            if (!vaadinCommentService.hasComments(deviceCredential)) {
                credentialGridWidget.updateRow(deviceCredential);
            }
        }, deviceCredential -> {
            CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Name: " + deviceCredential.getUsername()).build();
            // SSH-key credentials show "SSH key" instead of a length; a ten-character password
            // credential reads "Password: 10 characters long".
            CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder().text("Password: " + (deviceCredential.getAuthMethod().equals(AuthMethod.SSH_KEY)
                            ? "SSH key"
                            : String.valueOf(deviceCredential.getPassword().length()) + " characters long"))
                    .build();
            return Arrays.asList(first, second);
        }, vaadinCommentService::getComments);

        dcCommentWindow.setConfig(config);
        addEventListener(dcCommentWindow);

        // The provider is kept in the grid and cast back by Show all passwords to switch password
        // searching on and off.
        final GridWidget<DeviceCredential> grid = new GridWidget<>(DeviceCredential.class, new DeviceCredentialsProvider(dcService));

        grid.addColumns(
                new ColumnSpec("username", "Username"),
                new ColumnSpec("password", "Password", new PasswordConverter(), new TypedPropertyValueGenerator<>(DeviceCredential.class, String.class, (TypedPropertyValueGenerator.ValueGenerator<DeviceCredential, String> & Serializable) item -> {
                    DeviceCredential dc = item;
                    // Secured passwords are masked one star per character, because the regex "."
                    // replaces each character: "abc1" becomes "****", so the length stays visible.
                    // Null passes through unchanged, and unsecured passwords are returned as they
                    // are for the converter to handle.
                    if (dc.isSecured() && Objects.nonNull(dc.getPassword())) {
                        return dc.getPassword().replaceAll(".", "*");
                    }
                    return dc.getPassword();
                })),
                new ColumnSpec("sshKey", "SSH key", new SshKeyConverter()),
                new ColumnSpec("description", "Description"),
                new ColumnSpec("usedByCount", "Used by devices"),
                new ColumnSpec("boundCount", "Bound to devices"),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"),
                        new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
                            DeviceCredential dc = (DeviceCredential) event.getItemId();
                            dcCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, dc);
                            UiUtils.showWindow(dcCommentWindow, getUI());
                        }),
                        new TypedPropertyValueGenerator<>(DeviceCredential.class, Object.class,
                                (TypedPropertyValueGenerator.ValueGenerator<DeviceCredential, Object> & Serializable) item -> {
                            DeviceCredential dc = item;
                            return vaadinCommentService.hasComments(dc) ? dc : null;
                        }))
        );

        grid.addHeaderComponent(new FButton("Add").withListener((Button.ClickListener & Serializable) event -> {
                    // High-security mode is read from the service at click time, so a change
                    // applies on the next Add click without rebuilding the view.
                    boolean secureMode = dcService.isHighSecurityMode();
                    addDeviceCredentialPopup.setPopupVisible(true);
                    addDeviceCredentialPopup.setSecureMode(secureMode);
                }),
                (AccessCondition) () -> getRole() != Role.READ_ONLY);
        // Unlike the enable-password grid, the popup is added to the header separately, because
        // this Add button opens it through its own click listener.
        grid.addHeaderComponent(addDeviceCredentialPopup);


        final ConfirmDialogPopup dcRemovalDialog = new ConfirmDialogPopup();
        dcRemovalDialog.setYesButtonText("Delete");
        dcRemovalDialog.setNoButtonText("Cancel");
        dcRemovalDialog.setTitle("Delete these credentials ?");
        dcRemovalDialog.setDescription("<span>Deleting this credentials will remove them from Dravevan.<br><br>" +
                "Any devices using them these credentials will be re-discovered.<br><br>" +
                "Any devices these credentials were bound to will be switched to 'Discover' credential method, all will be re-discovered.</span>");
        grid.addHeaderComponent(new FButton("Remove").withListener((Button.ClickListener & Serializable) event -> {
            dcRemovalDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                    List<DeviceCredential> dcs = credentialGridWidget.getSelectedEntities();

                    try {
                        // Selected credentials are passed as a HashSet, so a repeated entry
                        // collapses to one. Failure keeps the dialog open with a warning, and
                        // success reloads the rows and closes it.
                        dcService.delete(getAccount(), new HashSet<>(dcs));
                    } catch (ServiceException e) {
                        UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    credentialGridWidget.refreshRows();
                    dcRemovalDialog.close();
                }

                @Override
                public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                    dcRemovalDialog.close();
                }
            });

            dcRemovalDialog.show();
        }), new MultiCondition()
                .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                .add(DefinedConditions.SELECTION_POSITIVE),
                dcRemovalDialog);

        grid.addHeaderComponent(new FButton("Show password")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            DeviceCredential deviceCredential = grid.getFirstSelectedEntity();
                            // Secured credentials produce only a notification; other credentials
                            // are handed whole to the show popup.
                            if (deviceCredential.isSecured()) {
                                UiUtils.showNotification("Info", "Can not show cleartext password for secured passwords", Notification.Type.ASSISTIVE_NOTIFICATION);
                            } else {
                                showDeviceCredentialPopup.showDeviceCredential(deviceCredential);
                            }
                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE),
                showDeviceCredentialPopup);

        grid.addHeaderComponent(
                new FButton("Show all passwords")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // The button caption is the toggle state. Showing removes the password
                            // converter and lets the provider also search within passwords;
                            // secured entries still appear as stars because the value generator
                            // masks them. Hiding restores a new PasswordConverter and turns
                            // password searching off. Both branches reload the rows so the change
                            // becomes visible.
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
                (ComponentCondition) () -> getRole() != Role.READ_ONLY);
        grid.addHeaderComponent(new FButton("Show usage").withListener((Button.ClickListener & Serializable) event ->
                        showCredentialsUsageWindow.showDevices(grid.getFirstSelectedEntity())),
                DefinedConditions.SELECTION_ONE);

        // Only the credential grid gets a search field; its text reaches DeviceCredentialsProvider
        // as searchText.
        grid.addSearchField();
        grid.addHeaderComponent(
                new FButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            DeviceCredential deviceCredential = grid.getFirstSelectedEntity();
                            dcCommentWindow.showComments(CommentWindow.DisplayMode.FULL, deviceCredential);
                            UiUtils.showWindow(dcCommentWindow, getUI());
                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        grid.withMultiSelectionModel();
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference ->
                cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);
        // Assigned last, after all columns and header components are in place; onEvent and
        // onConfirm refresh this grid from then on.
        credentialGridWidget = grid;


        // The help text explains when the stored credentials are used. Like the enable-password
        // help, it is a headerless, footerless dialog opened from a link button.
        final ConfirmDialogPopup infoPopup = new ConfirmDialogPopup();
        infoPopup.setDescription("<p>These credentials will be used to log in to devices.<br>" +
                "Dravevan will discover which credential to use automatically, or you can bind credentials to devices manually.</p>" +
                "<p>If the device supports Enable / Configure modes, the password of the login user will always be tried to switch to enable mode. You can also configure other Enable / Configure mode passwords below.</p>");

        infoPopup.removeHeader();
        infoPopup.removeFooter();

        stack.setContent(new MPanel()
                .withStyleName("stackpanel-content")
                .withContent(new MVerticalLayout()
                        .withSpacing(false)
                        .add(grid)
                        .add(new MHorizontalLayout().withSizeUndefined()
                                        .add(infoPopup)
                                        .add(new FButton("When will these credentials be used?")
                                                .withStyleName("link", "font-small")
                                                .withListener((Button.ClickListener & Serializable) e -> infoPopup.show())),
                                Alignment.MIDDLE_RIGHT))
                .withWidth(100f, Sizeable.Unit.PERCENTAGE)
        );
    }

    @Override
    public void onConfirm(AddDeviceCredentialPopup.DeviceCredentialsAdditionEvent event) {
        try {
            // Credentials are saved into the current account's group. The popup closes only on
            // success; a ServiceException leaves it open with the message and skips the refresh.
            dcService.save(event.getDeviceCredential(), getAccount().getGroup());
            addDeviceCredentialPopup.setPopupVisible(false);
        } catch (ServiceException e) {
            UiUtils.showNotification("Info", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
            return;
        }

        credentialGridWidget.refreshRows();
    }

    /**
     * Both services arrive through the constructor and are held in final fields that every grid,
     * popup and inner window uses.
     */
    public CredentialsView(VaadinCredentialService dcService, VaadinCommentService vaadinCommentService) {
        this.dcService = dcService;
        this.vaadinCommentService = vaadinCommentService;
    }

    /**
     * Inner, non-static window listing the devices that use one enable password; it reaches
     * dcService and the account through the enclosing view.
     */
    private class ShowEnablePasswordUsageWindow extends FWindow {

        private final MVerticalLayout tableWrapper;
        /**
         * Read by the grid provider on each page and count request, so the same window instance
         * serves whichever password is shown.
         */
        private EnablePassword enablePassword;

        private ShowEnablePasswordUsageWindow() {
            this.setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Enable password usage</span>");
            this.setCaptionAsHtml(true);
            this.setResizable(false);

            // A fixed 540px wrapper whose content is swapped for a fresh grid on each showDevices
            // call.
            this.tableWrapper = new MVerticalLayout()
                    .withSpacing(false)
                    .withMargin(true)
                    .withWidth("540px");
            this.setContent(tableWrapper);
        }

        private GridWidget<EnablePasswordInfo> buildDeviceGrid(Component info) {
            GridWidget<EnablePasswordInfo> grid = new GridWidget<>(EnablePasswordInfo.class, new EntityProvider<EnablePasswordInfo>() {
                @Override
                public List<EnablePasswordInfo> getEntities(String searchText, Pageable pageable) {
                    // Both queries pass the current account, the stored enable password and the
                    // search text; size uses the same filters so the paging matches the rows.
                    return dcService.pageDevicesByEnablePassword(CredentialsView.this.getAccount(), enablePassword, searchText, pageable);
                }

                @Override
                public int size(String searchText) {
                    return dcService.countDevicesByEnablePassword(CredentialsView.this.getAccount(), enablePassword, searchText);
                }
            });

            // BooleanToStringConverter renders the bound flag with the two labels "Bound" and
            // "Discovered".
            grid.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("description", "Description"),
                    new ColumnSpec("boundEnablePassword", "Discovered/Bound", new BooleanToStringConverter("Bound", "Discovered"))
            );

            // The info component built by buildDcInfo sits in the grid header above the search
            // field.
            grid.addHeaderComponent(info);
            grid.addSearchField(true);

            return grid;
        }

        void showDevices(@NonNull EnablePassword enablePassword) {
            // A null search counts every use. A count of zero shows a notification and returns
            // before anything is rebuilt, so an empty usage grid is never displayed.
            int count = dcService.countDevicesByEnablePassword(CredentialsView.this.getAccount(), enablePassword, null);

            if (count == 0) {
                UiUtils.showNotification("Show usage", "Enable password have no usage.", Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            // The previous grid is discarded and a new one is built around a header showing the
            // password length. The field is then set for the provider, and the window is shown on
            // the current UI and focused.
            this.tableWrapper.removeAllComponents();
            this.tableWrapper.add(buildDeviceGrid(buildDcInfo(enablePassword)), Alignment.MIDDLE_CENTER);
            this.enablePassword = enablePassword;
            UiUtils.showWindow(this, UI.getCurrent());
            this.focus();
        }

        private Layout buildDcInfo(EnablePassword enablePassword) {
            // Only the length appears, so "secret12" produces "Password: 8 characters long".
            return new MCssLayout()
                    .add(new MLabel().withContent("Password: " + enablePassword.getPassword().length() + " characters long"));
        }
    }

    /**
     * Same structure as the enable-password window, but for device credentials, with the
     * account-filtered device count and query methods.
     */
    private class ShowCredentialsUsageWindow extends FWindow {

        private final MVerticalLayout tableWrapper;

        /**
         * Set by showDevices and read lazily by the provider; it remains null until the first
         * successful showDevices call.
         */
        private DeviceCredential dc;

        private ShowCredentialsUsageWindow() {
            this.setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Device credentials usage</span>");
            this.setCaptionAsHtml(true);
            this.setResizable(false);

            this.tableWrapper = new MVerticalLayout()
                    .withSpacing(false)
                    .withMargin(true)
                    .withWidth("540px");
            this.setContent(tableWrapper);
        }

        private GridWidget<DeviceCredentialInfo> buildDeviceGrid(Component info) {
            GridWidget<DeviceCredentialInfo> grid = new GridWidget<>(DeviceCredentialInfo.class, new EntityProvider<DeviceCredentialInfo>() {
                @Override
                public List<DeviceCredentialInfo> getEntities(String searchText, Pageable pageable) {
                    // Both provider methods refuse to query while no credential is stored,
                    // throwing IllegalStateException instead of passing null to the service.
                    if (dc == null) {
                        throw new IllegalStateException("Device credentials must not be null");
                    }

                    return dcService.pageDevicesByDeviceCredentials(CredentialsView.this.getAccount(), dc, searchText, pageable);
                }

                @Override
                public int size(String searchText) {
                    if (dc == null) {
                        throw new IllegalStateException("Device credentials must not be null");
                    }

                    return dcService.countDevices(CredentialsView.this.getAccount(), dc, searchText);
                }
            });

            grid.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("description", "Description"),
                    new ColumnSpec("boundDeviceCredential", "Discovered/Bound", new BooleanToStringConverter("Bound", "Discovered"))
            );

            grid.addHeaderComponent(info);
            grid.addSearchField(true);

            return grid;
        }

        void showDevices(@NonNull DeviceCredential dc) {
            // The count is filtered by the current account, which is why the zero-count message
            // also mentions devices the user cannot access.
            int count = dcService.countDevices(CredentialsView.this.getAccount(), dc, null);

            if (count == 0) {
                UiUtils.showNotification("Show usage", "<p>Device credentials have no usage<br>or you do not have access to the devices</p>", Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            // As in the enable-password window, the old grid is replaced, the credential stored
            // for the provider, and the window shown and focused.
            this.tableWrapper.removeAllComponents();
            this.tableWrapper.add(buildDeviceGrid(buildDcInfo(dc)), Alignment.MIDDLE_CENTER);
            this.dc = dc;
            UiUtils.showWindow(this, UI.getCurrent());
            this.focus();
        }

        private MHorizontalLayout buildDcInfo(DeviceCredential dc) {
            // Two label columns, captions on the left and values on the right. A password
            // credential shows its length, such as "12 characters long"; any other auth method
            // shows "Using SSH key" with the value "Yes".
            return new MHorizontalLayout()
                    .add(new MVerticalLayout()
                            .add(new MLabel("Username:"))
                            .add(new MLabel(dc.getAuthMethod().equals(AuthMethod.PASSWORD) ? "Password:" : "Using SSH key"))
                            .withMargin(false))
                    .add(new MVerticalLayout()
                            .add(new MLabel(dc.getUsername()))
                            .add(new MLabel(dc.getAuthMethod().equals(AuthMethod.PASSWORD) ? dc.getPassword().length() + " characters long" : "Yes"))
                            .withMargin(false))
                    .withMargin(new MarginInfo(false, true, false, false));
        }
    }
}
