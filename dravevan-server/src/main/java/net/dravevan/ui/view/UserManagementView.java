/*
 * Builds the administrator screen for user management as a column of stack panels (users, device
 * access by tag, RADIUS settings, session history and API tokens), each filled by a callback that
 * UiUtils.createStackPanel receives. The grids those callbacks create are kept in fields so that
 * onEvent can refresh whole grids or update single rows when bus events report logins, logouts,
 * entity set changes, comments or tag changes. Those fields stay null until their panel's callback
 * has run, which is why every use in onEvent is null-guarded. Account creation and password
 * changes travel from SystemAccountPopup through onConfirmation to the management service. Inner
 * classes supply the tag assignment window, the role popup and the RADIUS configuration and test
 * forms, and each form reports back through a single confirm listener.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property;
import com.vaadin.data.util.converter.StringToEnumConverter;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.DateRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.DateConverter;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.RadiusAuthProtocol;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.PasswordLengthToInfoMessageConverter;
import net.dravevan.ui.converter.RadiusAuthProtocolConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.converter.StringToIntegerConverter;
import net.dravevan.ui.converter.TimeRangeConverter;
import net.dravevan.ui.renderer.CustomDateRenderer;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.SystemAccountPopup;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@Slf4j
@SpringView(name = UserManagementView.VIEW)
public class UserManagementView extends AbstractApplicationView {

    public static final String VIEW = "menu/user_management";

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * The three services arrive through the constructor and are shared by every panel, popup and
     * inner class below.
     */
    private final VaadinUserManagementService managementService;
    private final VaadinCommentService vaadinCommentService;
    private final VaadinTagService vaadinTagService;
    /**
     * Recreated on every buildUi call; the Users grid's Add and Set password buttons both open
     * this same instance, and the type passed to init decides which branch of onConfirmation
     * handles the result.
     */
    private SystemAccountPopup systemAccountPopup;
    /**
     * Assigned when the Users panel is built; its dialog handler is replaced on each Remove click
     * so that it acts on the selection made at that moment.
     */
    private ConfirmDialogPopup removeAccountsApprovalPopup;
    private ConfirmDialogPopup removeTokenApprovalPopup;
    /**
     * Each grid field stays null until its panel's build callback has run, and the view reads it
     * later from onEvent, onConfirmation and the comment callbacks.
     */
    private GridWidget<ApiToken> apiTokenGridWidget;
    private GridWidget<SystemAccount> systemAccountGridWidget;
    private GridWidget<AccountingRecord> accountingRecordGridWidget;
    private GridWidget<SystemAccountToTagDto> tagsSettingsGridWidget;
    /**
     * Loaded in buildUi and handed to a new RadiusConfigWidget each time the RADIUS panel is
     * built.
     */
    private RadiusConfig radiusConfig;

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // The entire component tree is rebuilt on each navigation into the view, so grids, popups
        // and comment windows are new objects after every entry.
        buildUi(getRole());
    }

    @Override
    public void onEvent(final BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Logins and logouts both change the session history, so either event reloads the
        // accounting grid when that grid exists.
        if (event instanceof UserLoginSuccessfulEvent && accountingRecordGridWidget != null) {
            accountingRecordGridWidget.refreshRows();
        } else if (event instanceof UserLogoutEvent && accountingRecordGridWidget != null) {
            accountingRecordGridWidget.refreshRows();
        } else if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            if (Objects.equals(esce.getEntityClass(), SystemAccount.class) && systemAccountGridWidget != null) {
                // ADD, REMOVE and ADD_AND_REMOVE reload the rows from the service, because
                // membership of the page may have changed; only MODIFY patches a single row in
                // place, which requires the event's entity to be a SystemAccount for the cast to
                // succeed.
                switch (esce.getOperation()) {
                    case ADD:
                        systemAccountGridWidget.refreshRows();
                        break;
                    case REMOVE:
                        //fallthrough
                    case ADD_AND_REMOVE:
                        systemAccountGridWidget.refreshRows();
                        break;
                    case MODIFY:
                        systemAccountGridWidget.updateRow((SystemAccount) esce.getEntity());
                        break;
                }
            } else if (Objects.equals(esce.getEntityClass(), AccountingRecord.class)) {
                if (accountingRecordGridWidget != null) {
                    accountingRecordGridWidget.refreshRows();
                }
            } else if (Objects.equals(esce.getEntityClass(), ApiToken.class) && apiTokenGridWidget != null) {
                apiTokenGridWidget.refreshRows();
            }
        } else if (event instanceof CommentEvent) {
            CommentEvent ce = (CommentEvent) event;
            // A comment added or removed changes only the comment icon cell, so the affected row
            // is updated rather than the whole grid reloaded.
            if (ce.getCommentTarget() instanceof SystemAccount && systemAccountGridWidget != null) {
                systemAccountGridWidget.updateRow((SystemAccount) ce.getCommentTarget());
            } else if (ce.getCommentTarget() instanceof ApiToken) {
                if (apiTokenGridWidget != null) {
                    apiTokenGridWidget.updateRow((ApiToken) ce.getCommentTarget());
                }
            } else if (ce.getCommentTarget() instanceof SystemAccountToTag && tagsSettingsGridWidget != null) {
                SystemAccountToTag satt = (SystemAccountToTag) ce.getCommentTarget();
                // The tag grid holds DTO rows, so the comment target is turned back into a DTO
                // built from its account's username, its tag's name and the association itself
                // before the row is updated.
                tagsSettingsGridWidget.updateRow(
                        SystemAccountToTagDto.builder()
                                .accountName(satt.getAccount().getUsername())
                                .tagName(satt.getTag().getName())
                                .systemAccountToTag(satt)
                                .build());
            }
        } else if (event instanceof AccountTagsChangedEvent && tagsSettingsGridWidget != null) {
            // A tag assignment change can add or remove rows, so the tag grid is reloaded.
            tagsSettingsGridWidget.refreshRows();
        }
    }

    @Override
    protected void buildUi(final Role role) {
        // Clears the components of any earlier build so that a repeated entry does not stack a
        // second set of panels.
        removeAllComponents();

        // READ_ONLY and OPERATOR get only the no-permission content and nothing is loaded; every
        // other role falls through to the full screen.
        switch (role) {
            case READ_ONLY:
            case OPERATOR:
                noPermission();
                return;
            default:
                break;
        }

        // RADIUS settings are fetched for the current group once per build, before any panel is
        // opened.
        radiusConfig = managementService.getRadiusConfig(getGroup());

        // account popup
        systemAccountPopup = new SystemAccountPopup();
        // The popup is built once here and reused; its confirm listener below forwards the popup
        // type and edited account to onConfirmation.
        systemAccountPopup.build();

        // adding listener to handle confirm callbacks
        systemAccountPopup.addConfirmListener(confirmEvent -> {
            SystemAccountPopup.SystemAccountEvent accountEvent = confirmEvent;
            onConfirmation(accountEvent.getType(), accountEvent.getAccount());
        });

    /* stack panels */
        UI ui = getUI();
        // Each panel receives a method reference that fills it; the Users panel is the only one
        // created with true as the third argument, all others pass false.
        MPanel systemAccountTableStack = UiUtils.createStackPanel(ui, "Users", true, this::onSystemAccountsOpened);
        MPanel tagManagementStack = UiUtils.createStackPanel(ui,"Device access", false, this::onTagsSettingsOpened);
        MPanel radiusConfigurationStack = UiUtils.createStackPanel(ui,"Radius configuration", false, this::onRadiusConfigStackOpened);
        MPanel systemAccessHistoryTableStack = UiUtils.createStackPanel(ui,"System access history", false, this::onSystemAccessHistoryStackOpened);
        MPanel tokenTableStack = UiUtils.createStackPanel(ui,"API tokens", false, this::onTokenStackOpened);

    /* page layout */
        this.setMargin(new MarginInfo(true, false, false, false));
        this.add(systemAccountTableStack);
        this.add(tagManagementStack);
        this.add(radiusConfigurationStack);
        this.add(systemAccessHistoryTableStack);
        this.add(tokenTableStack);

        // Height is left undefined so the view grows with whichever panels are expanded.
        this.withHeightUndefined();
    }

    private void onSystemAccountsOpened(MPanel stack) {
        // The provider ignores the search text and pages only the accounts of the current group;
        // size counts the same group so paging stays consistent with the rows.
        GridWidget<SystemAccount> grid = new GridWidget<>(SystemAccount.class, new EntityProvider<SystemAccount>() {
            @Override
            public List<SystemAccount> getEntities(String searchText, Pageable pageable) {
                return managementService.pageSystemAccounts(getGroup(), pageable);
            }

            @Override
            public int size(String searchText) {
                return managementService.countSystemAccounts(getGroup());
            }
        });

        // The comment window takes the current role, and the Config below wires its four
        // callbacks: save, delete, header lines and comment loading.
        CommentWindow<SystemAccount> commentWindow = new CommentWindow<>(getRole());
        commentWindow.setConfig(new CommentWindow.Config<>(
                (comment, systemAccount) -> {
                    comment.setOwner(getAccount());
                    comment.setAccount(systemAccount);
                    vaadinCommentService.saveComment(getAccount(), comment, systemAccount);
                    grid.updateRow(systemAccount);
                    return comment;
                },
                (comment, systemAccount) -> {
                    // After a delete the row is refreshed only when no comments remain, because
                    // the icon only changes between having comments and having none.
                    vaadinCommentService.deleteComment(getAccount(), comment, systemAccount);
                    if(!vaadinCommentService.hasComments(systemAccount)) {
                        grid.updateRow(systemAccount);
                    }
                },
                systemAccount -> {
                    // The window header carries one line naming the account whose comments are
                    // shown.
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Account: " + systemAccount.getUsername()).build();
                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments
        ));
        // Registers the comment window with the view's event listeners.
        addEventListener(commentWindow);

        // The last column combines a value generator, a converter and an image renderer to show a
        // clickable comment icon.
        grid.addColumns(
                new ColumnSpec("username", "Username"),
                new ColumnSpec("passwordLength", "Password", new PasswordLengthToInfoMessageConverter()),
                new ColumnSpec("role", "Role", new StringToEnumConverter()),
                new ColumnSpec("authType", "Authentication method"),
                new ColumnSpec("ownDevices", "Owned devices"),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer(
                        (ClickableRenderer.RendererClickListener & Serializable) event -> {
                            // Clicking the icon opens the window in PARTIAL mode for the row's
                            // account and gives it focus.
                            SystemAccount account = (SystemAccount) event.getItemId();
                            commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, account);
                            UiUtils.showWindow(commentWindow, getUI());
                            commentWindow.focus();
                        }), new TypedPropertyValueGenerator(SystemAccount.class, Object.class,
                        (TypedPropertyValueGenerator.ValueGenerator & Serializable) item -> {
                            SystemAccount account = (SystemAccount) item;
                            // The generated cell value is the account itself when it has comments
                            // and null otherwise, and the ResourceConverter maps that value for
                            // the image renderer; a comment service query runs for each generated
                            // cell.
                            return vaadinCommentService.hasComments(account) ? account : null;
                        })
                )
        );

        grid.addHeaderComponent(new MButton("Add").withListener((Button.ClickListener & Serializable) event -> {
            // CREATE with a null account prepares the popup for a new user; onConfirmation later
            // creates the account from what the popup returns.
            systemAccountPopup.init(SystemAccountPopup.Type.CREATE, null);
            systemAccountPopup.setPopupVisible(true);
        }), systemAccountPopup);

        removeAccountsApprovalPopup = new ConfirmDialogPopup();
        grid.addHeaderComponent(new FButton("Remove").withListener((Button.ClickListener & Serializable) event -> {
            // The iterator below removes entries from this list itself, so the list later handed
            // to deleteAccounts no longer holds the user's own account.
            List<SystemAccount> selectedEntities = grid.getSelectedEntities();
            SystemAccount selectedOwnAccount = null;

            Iterator<SystemAccount> iterator = selectedEntities.iterator();
            while (iterator.hasNext()) {
                SystemAccount removalAdept = iterator.next();

                // Selecting only one's own account aborts with a notice; when it is part of a
                // larger selection it is dropped and remembered for the dialog text, e.g. three
                // selected including one's own leaves two to delete.
                if (removalAdept.equals(getAccount())) { // removing own account from this view, not allowed
                    if (selectedEntities.size() == 1) {
                        UiUtils.showNotification("Info", "You can not delete your own account.", Notification.Type.ASSISTIVE_NOTIFICATION);
                        return;
                    } else {
                        selectedOwnAccount = removalAdept;
                        iterator.remove();
                    }
                }
            }

            // The handler is replaced on each click so that Yes acts on the list captured from
            // this click's selection.
            removeAccountsApprovalPopup.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(ConfirmDialogPopup source) {
                    try {
                        // A ServiceException is shown as a warning, yet the grid is still
                        // reloaded, the selection reset and the dialog closed.
                        managementService.deleteAccounts(selectedEntities);
                    } catch (ServiceException e) {
                        UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                    }
                    grid.refreshRows();
                    grid.getSelectionModel().reset();
                    source.setPopupVisible(false);
                }

                @Override
                public void onNoClick(ConfirmDialogPopup source) {
                    source.setPopupVisible(false);
                }
            });
            removeAccountsApprovalPopup.setTitle("Remove accounts");
            // Size is taken after one's own account has been removed; a size of 1 or less gives
            // the singular "account", 2 gives "accounts".
            int size = selectedEntities.size();

            // description when deleting multiple accounts, account which is currently logged in user is removed from deletion queue
            if (selectedOwnAccount != null) {
                removeAccountsApprovalPopup.setDescription(String.format("Are you sure you want to remove %s account%s ?" +
                                "Your own account '%s', will not be deleted.",
                        size, size <= 1 ? "" : "s", selectedOwnAccount.getUsername()));

            } else {
                removeAccountsApprovalPopup.setDescription(String.format("Are you sure you want to remove %s account%s ?",
                        size, size <= 1 ? "" : "s"));
            }
            removeAccountsApprovalPopup.show();

        }), DefinedConditions.SELECTION_POSITIVE, removeAccountsApprovalPopup);

        grid.addHeaderComponent(new FButton("Set password").withListener((Button.ClickListener & Serializable) event -> {
            // one record is guaranteed to be selected in this state, as button is disabled by default
            systemAccountPopup.init(SystemAccountPopup.Type.EDIT, grid.getFirstSelectedEntity());
            systemAccountPopup.setPopupVisible(true);
        }), DefinedConditions.SELECTION_ONE);

        // The role popup keeps the grid so that it can read the selected account and update its
        // row after submission.
        SetRolePopup setRolePopup = new SetRolePopup(grid);
        // build is called on every click so the role combo box reflects the account selected at
        // that moment.
        grid.addHeaderComponent(new FButton("Set role").withListener((Button.ClickListener & Serializable) event -> {
            setRolePopup.build();
            setRolePopup.setPopupVisible(true);
        }), new MultiCondition()
                .add(DefinedConditions.SELECTION_ONE)
                .add(() -> !Objects.equals(getAccount(), grid.getFirstSelectedEntity())), setRolePopup);


        grid.addHeaderComponent(new FButton("Comment").withStyleName("button-right")
                .withListener((Button.ClickListener & Serializable) event -> {
                    // The Comment button opens the full comment history of the single selected
                    // account.
                    SystemAccount account = grid.getFirstSelectedEntity();
                    commentWindow.showComments(CommentWindow.DisplayMode.FULL, account);
                    UiUtils.showWindow(commentWindow, getUI());
                }), DefinedConditions.SELECTION_ONE);

        grid.withMultiSelectionModel();
        // Two GridDimen rules with adjacent ranges, 0 to 1300 and 1301 up to Integer.MAX_VALUE,
        // give the grid 100 percent width or a fixed 950 pixels; the UI event bus is passed along
        // with them.
        grid.withDimens(getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 950, Sizeable.Unit.PIXELS)
        );
        // Rows start sorted by username in ascending order.
        grid.withSort("username", SortDirection.ASCENDING);

        // Only cells of the comment column get the style class that marks the icon as clickable.
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);

        // Stored so that onEvent and onConfirmation can reach the grid after this panel has been
        // built.
        systemAccountGridWidget = grid;
        stack.setContent(new MPanel()
                .withStyleName("stackpanel-content")
                .withContent(new MVerticalLayout().add(grid))
                .withWidth(100, Sizeable.Unit.PERCENTAGE));
    }

    private void onTokenStackOpened(MPanel stack) {
        // The save and delete callbacks use the apiTokenGridWidget field rather than the local
        // grid; the field is assigned at the end of this method, before any user can trigger them.
        CommentWindow<ApiToken> apiTokenCommentWindow = new CommentWindow<>(getRole());
        CommentWindow.Config<ApiToken> config = new CommentWindow.Config<>(
                (comment, token) -> {
                    comment.setOwner(getAccount());
                    comment.setToken(token);
                    // Unlike the account panel, the token panel keeps the comment instance
                    // returned by saveComment and hands that back to the window.
                    comment = vaadinCommentService.saveComment(getAccount(), comment, token);
                    apiTokenGridWidget.updateRow(token);
                    return comment;
                },
                (comment, token) -> {
                    vaadinCommentService.deleteComment(getAccount(), comment, token);
                    if (!vaadinCommentService.hasComments(token)) {
                        apiTokenGridWidget.updateRow(token);
                    }
                },
                token -> {
                    // Tokens get a fixed "Token" header line instead of naming the token.
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                            .text("Token")
                            .build();
                    return Collections.singletonList(first);
                }, vaadinCommentService::getComments
        );
        apiTokenCommentWindow.setConfig(config);
        addEventListener(apiTokenCommentWindow);

        // The provider ignores the search text, and neither paging nor counting passes the group,
        // while creation and deletion below do pass it.
        GridWidget<ApiToken> grid = new GridWidget<>(ApiToken.class, new EntityProvider<ApiToken>() {
            @Override
            public List<ApiToken> getEntities(String searchText, Pageable pageable) {
                return managementService.pageTokens(pageable);
            }

            @Override
            public int size(String searchText) {
                return managementService.countTokens();
            }
        });

        grid.addColumns(
                new ColumnSpec("token", "Token"),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer(
                        (ClickableRenderer.RendererClickListener & Serializable) event -> {
                            ApiToken token = (ApiToken) event.getItemId();
                            apiTokenCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, token);
                            UiUtils.showWindow(apiTokenCommentWindow, getUI());
                        }), new TypedPropertyValueGenerator(ApiToken.class, Object.class,
                        (TypedPropertyValueGenerator.ValueGenerator & Serializable) item -> {
                            ApiToken token = (ApiToken) item;
                            return vaadinCommentService.hasComments(token) ? token : null;
                        })
                )
        );

        // Adding creates a token for the current group and reloads the rows; when the count is
        // then exactly 1, e.g. the first token after an empty grid, column widths are recalculated
        // for the new content.
        grid.addHeaderComponent(new MButton("Add").withListener((Button.ClickListener & Serializable) event -> {
            try {
                managementService.createToken(getGroup());
                grid.refreshRows();
                if (managementService.countTokens() == 1) {
                    grid.recalculateColumnsWidth();
                }
            } catch (ServiceException e) {
                UiUtils.showNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        }));

        // create confirmation popup
        removeTokenApprovalPopup = new ConfirmDialogPopup();
        removeTokenApprovalPopup.setTitle("Token removal confirmation");

        grid.addHeaderComponent(new MButton("Remove").withListener((Button.ClickListener & Serializable) event -> {
            List<ApiToken> selectedEntities = grid.getSelectedEntities();
            int tokenCount = selectedEntities.size();

            // set pop-up description
            if (tokenCount > 1) {
                removeTokenApprovalPopup.setDescription("Are you sure you want to remove " + tokenCount + " tokens ?");
            } else {
                removeTokenApprovalPopup.setDescription("Are you sure you want to remove token ?");
            }

            removeTokenApprovalPopup.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                    // Yes deletes every token captured from the selection at click time within the
                    // current group, then reloads the grid.
                    managementService.deleteToken(selectedEntities, getGroup());
                    grid.refreshRows();
                    dialogPopupWidget.setPopupVisible(false);
                }

                @Override
                public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                    dialogPopupWidget.setPopupVisible(false);
                }
            });

            removeTokenApprovalPopup.show();
        }), DefinedConditions.SELECTION_POSITIVE, removeTokenApprovalPopup);

        // The Comment button opens the FULL comment view of the single selected token.
        grid.addHeaderComponent(new MButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            ApiToken token = grid.getFirstSelectedEntity();
                            apiTokenCommentWindow.showComments(CommentWindow.DisplayMode.FULL, token);
                            UiUtils.showWindow(apiTokenCommentWindow, getUI());
                        }),
                DefinedConditions.SELECTION_ONE
        );

        // Tokens allow multiple selection and start sorted newest first by creation time.
        grid.withMultiSelectionModel();
        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);

        this.apiTokenGridWidget = grid;
        stack.setContent(new MPanel()
                .withStyleName("stackpanel-content")
                .withContent(new MVerticalLayout().add(grid))
                .withWidth(100, Sizeable.Unit.PERCENTAGE));
    }

    private void onRadiusConfigStackOpened(MPanel stack) {
        // A fresh widget is created on each build of this panel and seeded with the settings
        // loaded by buildUi.
        RadiusConfigWidget widget = new RadiusConfigWidget();
        widget.setConfig(radiusConfig);

        widget.addConfirmListener(confirmEvent -> {
            RadiusConfigWidget.ConfirmEvent event = confirmEvent;
            // A save event persists the config and reseeds the widget with it, so that its stored
            // original now equals what was saved and an unchanged Save does nothing.
            if (event.isSave()) {
                managementService.saveRadiusConfig(event.getConfig(), getGroup());
                widget.setConfig(event.getConfig());
                UiUtils.showNotification("Radius settings", "Settings have been saved.", Notification.Type.ASSISTIVE_NOTIFICATION);

            } else if (event.isTest()) {
                // A test event runs against the form's current config, saved or not, and the
                // boolean result is shown inside the test widget.
                widget.onTestResult(managementService.testRadiusConfig(event.getUsername(), event.getPassword(), event.getConfig()));
            }
        });

        // The widget is placed directly in the panel without the width setting used for the grid
        // panels.
        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    private void onSystemAccessHistoryStackOpened(MPanel stack) {
        // Paging and counting are scoped to the current group; the search text is ignored.
        GridWidget<AccountingRecord> grid = new GridWidget<>(AccountingRecord.class, new EntityProvider<AccountingRecord>() {
            @Override
            public List<AccountingRecord> getEntities(String searchText, Pageable pageable) {
                return managementService.pageAccountingRecord(getGroup(), pageable);
            }

            @Override
            public int size(String searchText) {
                return managementService.countAccountingRecord(getGroup());
            }
        });
        // US-locale format with weekday, day, month name, year and 12-hour time with an AM/PM
        // marker; the same instance serves both date columns.
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm aaa", Locale.US);
        grid.addColumns(
                new ColumnSpec("username", "Username"),
                new ColumnSpec("authenticatedBy", "Auth provider"),
                new ColumnSpec("sessionStart", "Session start", new DateConverter(), new DateRenderer(dateFormat)),
                new ColumnSpec("sessionEnd", "Session end", new DateConverter(), new CustomDateRenderer(dateFormat)),
                new ColumnSpec("sessionDuration", "Session duration", new TimeRangeConverter())
        );

        grid.withSort("sessionStart", SortDirection.DESCENDING);
        // History rows are read-only, so selection is disabled and no header buttons are added.
        grid.withNoSelectionModel();
        grid.withDimens(getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 1000, Sizeable.Unit.PIXELS)
        );

        // Stored for onEvent, which reloads it on login, logout and accounting record changes.
        this.accountingRecordGridWidget = grid;
        stack.setContent(new MPanel()
                .withStyleName("stackpanel-content")
                .withContent(new MVerticalLayout().add(grid))
                .withWidth(100, Sizeable.Unit.PERCENTAGE));
    }

    private void onTagsSettingsOpened(MPanel stack) {
        // Unlike the other grids this provider passes the search text to the tag service, matching
        // the search field added to this grid below.
        GridWidget<SystemAccountToTagDto> grid = new GridWidget<>(SystemAccountToTagDto.class, new EntityProvider<SystemAccountToTagDto>() {
            @Override
            public List<SystemAccountToTagDto> getEntities(String s, Pageable pageable) {
                return vaadinTagService.pageSystemAccountToTag(s, pageable);
            }

            @Override
            public int size(String s) {
                return vaadinTagService.countSystemAccountToTag(s);
            }
        });
        // The comment window targets the account-to-tag association, while grid rows are DTOs
        // wrapping it, so the callbacks convert between the two.
        CommentWindow<SystemAccountToTag> commentWindow = new CommentWindow<>(getRole());
        commentWindow.setConfig(new CommentWindow.Config<>(
                (comment, accountToTag) -> {
                    comment.setOwner(getAccount());
                    comment.setAccountToTag(accountToTag);
                    vaadinCommentService.saveComment(getAccount(), comment, accountToTag);
                    // The updated row is a DTO rebuilt from the association's account username,
                    // tag name and the association itself.
                    grid.updateRow(SystemAccountToTagDto.builder()
                            .systemAccountToTag(accountToTag)
                            .accountName(accountToTag.getAccount().getUsername())
                            .tagName(accountToTag.getTag().getName())
                            .build());
                    return comment;
                },
                (comment, accountToTag) -> {
                    vaadinCommentService.deleteComment(getAccount(), comment, accountToTag);
                    if (!vaadinCommentService.hasComments(accountToTag)) {
                        grid.updateRow(SystemAccountToTagDto.builder()
                                .systemAccountToTag(accountToTag)
                                .accountName(accountToTag.getAccount().getUsername())
                                .tagName(accountToTag.getTag().getName())
                                .build());
                    }
                },
                entity -> {
                    // The header names the pair as 'user' to 'tag'.
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                            .text("'" + entity.getAccount().getUsername() + "' to '" + entity.getTag().getName() + "'")
                            .build();
                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments
        ));
        addEventListener(commentWindow);

        grid.addColumns(
                new ColumnSpec("accountName", "Account"),
                new ColumnSpec("tagName", "Tag"),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer(
                        (ClickableRenderer.RendererClickListener & Serializable) event -> {
                            // Clicking an icon unwraps the association from the row DTO before
                            // opening the PARTIAL view.
                            SystemAccountToTagDto accToTagDto = (SystemAccountToTagDto) event.getItemId();
                            commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, accToTagDto.getSystemAccountToTag());
                            UiUtils.showWindow(commentWindow, getUI());
                        }), new TypedPropertyValueGenerator(SystemAccountToTagDto.class, Object.class,
                        (TypedPropertyValueGenerator.ValueGenerator & Serializable) item -> {
                            SystemAccountToTagDto accToTagDto = (SystemAccountToTagDto) item;
                            // The cell holds the DTO when its association has comments and null
                            // otherwise.
                            return vaadinCommentService.hasComments(accToTagDto.getSystemAccountToTag()) ? accToTagDto : null;
                        })
                )
        );

        // The tagging window keeps the grid so that it can reload the rows after a successful
        // assignment.
        TagAccountWindow tagAccountWindow = new TagAccountWindow(grid);
        grid.addHeaderComponent(new FButton("Add").withListener((Button.ClickListener & Serializable) event -> {
            // With no tags in the system there is nothing to assign, so an HTML notice is shown
            // instead of the window.
            if (vaadinTagService.count() == 0) {
                UiUtils.showNotification("Info", "<p>System has no tags</p>", Notification.Type.ASSISTIVE_NOTIFICATION);
            } else {
                // reset reloads the user and tag lists before the window is shown, so they reflect
                // the current data.
                tagAccountWindow.reset();
                UiUtils.showWindow(tagAccountWindow, getUI());
                tagAccountWindow.focus();
            }
        }));

        // This dialog is built once per panel build with a fixed handler; the selection is read
        // when Yes is pressed, not when Remove is clicked as the account dialog does.
        ConfirmDialogPopup dialogPopupWidget = new ConfirmDialogPopup();
        dialogPopupWidget.setTitle("Device access limitation?");
        dialogPopupWidget.setDescription("Are you sure you want to remove this limitation?");
        dialogPopupWidget.setYesButtonText("Confirm");
        dialogPopupWidget.setNoButtonText("Cancel");
        dialogPopupWidget.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
            @Override
            public void onYesClick(ConfirmDialogPopup source) {
                List<SystemAccountToTagDto> accountToTagDtos = grid.getSelectedEntities();
                // All selected associations are removed through the tag service, then the grid is
                // reloaded.
                vaadinTagService.unTagAccs(accountToTagDtos);
                grid.refreshRows();
                source.close();
            }

            @Override
            public void onNoClick(ConfirmDialogPopup source) {
                source.close();
            }
        });
        grid.addHeaderComponent(new FButton("Remove").withListener((Button.ClickListener & Serializable) event -> {
            dialogPopupWidget.show();
        }), DefinedConditions.SELECTION_POSITIVE, dialogPopupWidget);

        // Adds the search field whose text reaches the provider's getEntities and size.
        grid.addSearchField();
        grid.addHeaderComponent(new FButton("Comment").withStyleName("button-right").withListener(
                (Button.ClickListener & Serializable) event -> {
                    SystemAccountToTagDto accountToTagDto = grid.getFirstSelectedEntity();
                    commentWindow.showComments(CommentWindow.DisplayMode.FULL, accountToTagDto.getSystemAccountToTag());
                    UiUtils.showWindow(commentWindow, getUI());
                    commentWindow.focus();
                }), DefinedConditions.SELECTION_ONE);

        // Same two adjacent ranges as the account grid, with a fixed width of 650 pixels for the
        // upper range.
        grid.withDimens(getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 650, Sizeable.Unit.PIXELS)
        );
        grid.withSort("accountName", SortDirection.ASCENDING);
        grid.withMultiSelectionModel();

        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null);

        // Stored for onEvent, which updates rows on comment events and reloads on tag changes.
        this.tagsSettingsGridWidget = grid;

        // An HTML label above the grid explains that users reach every device unless limited by
        // tag.
        stack.setContent(new MPanel().withContent(new MVerticalLayout().withMargin(false)
                .add(new MLabel()
                        .withContentMode(ContentMode.HTML)
                        .withContent("By default, users have access to all devices present in Dravevan.<br>You can limit which devices users have access to on a per-tag basis."))
                .add(grid))
                .withStyleName("stackpanel-content")
        );
    }

    /**
     * Window for adding an account-to-tag association, where the chosen user narrows the tag list
     * and Confirm stays disabled until a tag is selected.
     */
    private class TagAccountWindow extends FWindow {

        private ComboBox usernameComboBox = new ComboBox("Select user");
        private ComboBox tagNameComboBox = new ComboBox("Select tag");
        private FButton confirmButton;
        private GridWidget<?> grid;
        /**
         * Selections are kept as strings and survive between openings, since reset does not clear
         * them.
         */
        private String usernameSelected;
        private String tagNameSelected;

        TagAccountWindow(GridWidget<?> grid) {
            this.grid = grid;
            build();
        }

        private void build() {
            setResizable(false);
            setCaptionAsHtml(true);
            setCaption("Limit access");

            // Neither combo box accepts typed text or a null choice.
            usernameComboBox.setNullSelectionAllowed(false);
            usernameComboBox.setTextInputAllowed(false);
            usernameComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                // A null value is kept as null; any other value is turned into its string, and the
                // tag list is reloaded for the newly chosen user.
                usernameSelected = Objects.isNull(event.getProperty().getValue()) ? null : event.getProperty().getValue().toString();
                loadTags();
            });

            tagNameComboBox.setNullSelectionAllowed(false);
            tagNameComboBox.setTextInputAllowed(false);
            tagNameComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                tagNameSelected = Objects.isNull(event.getProperty().getValue()) ? null : event.getProperty().getValue().toString();
            });

            // Confirm assigns the selected tag to the selected user and closes the window; on
            // ServiceException a warning is shown and the window stays open for another choice.
            confirmButton = new FButton("Confirm").withListener((Button.ClickListener & Serializable) event -> {
                try {
                    vaadinTagService.tagAcc(usernameSelected, tagNameSelected);
                    grid.refreshRows();
                    close();
                } catch (ServiceException e) {
                    UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                }
            });

            setContent(new MVerticalLayout()
                    .add(new MHorizontalLayout().add(usernameComboBox).add(tagNameComboBox))
                    .add(new MHorizontalLayout().withSizeUndefined()
                            .add(new FButton("Cancel").withListener((Button.ClickListener & Serializable) event -> {
                                close();
                            })).add(confirmButton), Alignment.MIDDLE_CENTER)
            );
        }

        /**
         * Reloads the usernames from all accounts, sorted; e.g. carol, alice, bob are added as
         * alice, bob, carol, and with no earlier choice the first select fires the listener, sets
         * usernameSelected to alice and stops further automatic selection.
         */
        void reset() {
            usernameComboBox.removeAllItems();
            managementService.findAllAccounts()
                    .stream()
                    .map(SystemAccount::getUsername)
                    .sorted()
                    .forEach(username -> {
                        usernameComboBox.addItem(username);
                        if (Objects.isNull(usernameSelected)) {
                            usernameComboBox.select(username);
                        }
                    });
            // Tags are reloaded explicitly because the user selection may not have changed during
            // reset.
            loadTags();
        }

        private void loadTags() {
            tagNameComboBox.removeAllItems();

            List<Tag> tags;
            // Without a selected user the tag service's full list is used; otherwise its overload
            // taking the username is used.
            if (Objects.isNull(usernameSelected)) {
                tags = vaadinTagService.findAllTags();
            } else {
                tags = vaadinTagService.findAllTags(usernameSelected);
            }

            // Tags are added in name order, and the first one is selected automatically only when
            // no tag was chosen before.
            tags.stream()
                    .map(Tag::getName)
                    .sorted()
                    .forEach(tagName -> {
                        tagNameComboBox.addItem(tagName);
                        if (Objects.isNull(tagNameSelected)) {
                            tagNameComboBox.select(tagName);
                        }
                    });
            // Confirm is enabled only when a tag name is set, so an empty tag list with no earlier
            // choice leaves it disabled.
            confirmButton.setEnabled(Objects.nonNull(tagNameSelected));
        }
    }

    /**
     * Constructor injection of the three services used throughout the view.
     */
    public UserManagementView(VaadinUserManagementService managementService, VaadinCommentService vaadinCommentService, VaadinTagService vaadinTagService) {
        this.managementService = managementService;
        this.vaadinCommentService = vaadinCommentService;
        this.vaadinTagService = vaadinTagService;
    }

    /**
     * Handles the result of SystemAccountPopup; CREATE and EDIT are the only types with a branch,
     * and in both the popup stays open on failure so the user can retry.
     */
    private void onConfirmation(final SystemAccountPopup.Type type, final SystemAccount account) {

        if (SystemAccountPopup.Type.CREATE.equals(type)) { // adding new user

            // createAccount returns false when the username already exists, which leads to a
            // notice instead of closing the popup.
            boolean created = managementService.createAccount(account, getGroup());
            if (created) {
                systemAccountGridWidget.refreshRows();
                systemAccountPopup.setPopupVisible(false);
            } else {
                UiUtils.showNotification("Info", "Account " + account.getUsername() + " already exists.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }

        } else if (SystemAccountPopup.Type.EDIT.equals(type)) { // editing password on existing user

            try {
                // The password update uses the group of the logged-in account; on ServiceException
                // a notice is shown and the method returns before the grid is touched.
                managementService.updatePassword(account, getAccount().getGroup());
            } catch (ServiceException e) {
                UiUtils.showNotification("Info", "Unable to update account " + account.getUsername() + " password.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            systemAccountGridWidget.refreshRows();
            systemAccountPopup.setPopupVisible(false);

            // The success message carries the username in HTML bold markup.
            UiUtils.showNotification("Info", "Password for <b>" + account.getUsername() + "</b> has been changed." ,
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        }
    }

    /**
     * Popup for changing the role of the single selected account; the Set role button opens it
     * only when exactly one account other than the user's own is selected.
     */
    private class SetRolePopup extends CustomPopup {

        private final GridWidget<SystemAccount> grid;
        private ComboBox roleComboBox;

        @Override
        protected void onSubmit() {
            // Reads the chosen role, saves it for the first selected account, hides the popup,
            // then updates that account's row.
            Role role = (Role) roleComboBox.getValue();
            SystemAccount account = grid.getFirstSelectedEntity();
            managementService.setAccountRole(account, role);
            setPopupVisible(false);
            grid.updateRow(account);
        }

        @Override
        protected Component getHeader() {
            return new MLabel("<h2>Set account access role</h2>").withContentMode(ContentMode.HTML);
        }

        @Override
        protected Component getBody() {
            // The combo box is recreated each time the body is built, listing every Role value and
            // preselecting the account's current role.
            roleComboBox = new ComboBox("Select role");
            for (Role role : Role.values()) {
                roleComboBox.addItem(role);
            }
            roleComboBox.setNullSelectionAllowed(false);

            roleComboBox.select(grid.getFirstSelectedEntity().getRole());

            return new MVerticalLayout()
                    .withFullWidth()
                    .withMargin(false)
                    .add(new MLabel("<span>To see explanation for each access role,<br>read <a target=\"_blank\" href=\"https://wiki.dravevan.net/display/UNPUB/Account+security+roles\">Dravevan wiki</a> article, please.</span>")
                            .withContentMode(ContentMode.HTML)
                            .withStyleName("text-center", "font-small")
                            .withWidthUndefined(),
                            Alignment.MIDDLE_CENTER
                    )
                    .add(roleComboBox, Alignment.MIDDLE_CENTER);
        }

        @Override
        protected String getSubmitButtonCaption() {
            return "Set";
        }

        public SetRolePopup(GridWidget<SystemAccount> grid) {
            this.grid = grid;
        }
    }

    /**
     * Form bound to a RadiusConfig through MBeanFieldGroup; originConfig holds the last config
     * given to setConfig, while edits go to a copy, and Save, Clear and test requests all leave
     * the widget through the single confirm listener.
     */
    private static class RadiusConfigWidget extends MCssLayout implements HasConfirmListener<RadiusConfigWidget.ConfirmEvent> {

        /**
         * Only one listener is held; addConfirmListener replaces any earlier one.
         */
        private ConfirmListener<ConfirmEvent> confirmListener;
        private final MBeanFieldGroup<RadiusConfig> binder;
        private final RadiusTestWidget radiusTestWidget = new RadiusTestWidget();

        private final MTextField serverAddressTextField;
        private final MPasswordField secretTextField;

        private RadiusConfig originConfig;

        RadiusConfigWidget() {
            radiusTestWidget.setVisible(false);
            FieldEvents.TextChangeListener clearingListener = UiUtils.getClearRequiredListener();
            // The address is required, checked by AddressValidator and capped at 255 characters.
            serverAddressTextField = new MTextField("Radius server address")
                    .withValidator(new AddressValidator("Radius server address must be a valid hostname, IPv4 or IPv6 address"))
                    .withRequired(true);
            serverAddressTextField.setMaxLength(255);

            // Port text is converted to an integer; a blank field shows 1812 as prompt, which is
            // also the value getConfig fills in when the port is null.
            MTextField authPortTextField = new MTextField("Authentication port")
                    .withConverter(new StringToIntegerConverter())
                    .withConversionError("Only number 1~65535 are allowed.")
                    .withInputPrompt("1812");
            authPortTextField.setMaxLength(5);

            ComboBox authProtocolComboBox = new ComboBox("Authentication protocol");
            authProtocolComboBox.setRequired(true);
            authProtocolComboBox.setConverter(new RadiusAuthProtocolConverter());
            authProtocolComboBox.setTextInputAllowed(false);
            authProtocolComboBox.setNullSelectionAllowed(false);
            authProtocolComboBox.setNullSelectionItemId(false);
            // The two protocol items are the upper-case names of CHAP and PAP, and
            // RadiusAuthProtocolConverter maps between them and the bound property.
            authProtocolComboBox.addItems(RadiusAuthProtocol.CHAP.toString().toUpperCase(), RadiusAuthProtocol.PAP.toString().toUpperCase());

            MTextField acctPortTextField = new MTextField("Accounting port")
                    .withConverter(new StringToIntegerConverter())
                    .withConversionError("Only number 1~65535 are allowed.")
                    .withInputPrompt("1813");
            acctPortTextField.setMaxLength(5);

            // The shared secret is required, must be 1 to 255 characters long, and the clearing
            // listener from UiUtils is attached to text changes.
            secretTextField = new MPasswordField("Radius access secret")
                    .withTextChangeListener(clearingListener)
                    .withValidator(new StringLengthValidator("", 1, 255, false))
                    .withRequired(true);
            secretTextField.setMaxLength(255);

            MCheckBox enableRadiusCheckBox = new MCheckBox("Enable radius");

            binder = new MBeanFieldGroup<>(RadiusConfig.class);
            binder.bind(serverAddressTextField, "serverAddress");
            binder.bind(authPortTextField, "authPort");
            binder.bind(authProtocolComboBox, "authProtocol");
            binder.bind(acctPortTextField, "acctPort");
            binder.bind(secretTextField, "sharedSecret");
            binder.bind(enableRadiusCheckBox, "enabled");
            // Eager validation makes the bound fields validate as values change.
            binder.withEagerValidation();

            MButton confirmButton = new FButton("Save").withListener(new Button.ClickListener() {
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // A valid form produces a config copy, and the save event fires only when it
                    // differs from originConfig, so saving unchanged values sends nothing; an
                    // invalid form marks the empty required fields.
                    if (binder.isValid()) {
                        RadiusConfig config = getConfig();
                        if (!RadiusConfigWidget.this.originConfig.equals(config)) {
                            confirmListener.onConfirm(new ConfirmEvent(this, config));
                        }
                    } else {
                        showRequired();
                    }
                }
            });
            MButton discardButton = new FButton("Clear").withListener(new Button.ClickListener() {
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // When the stored config is not the default, the copy is discarded and sent as
                    // a save event, so the view persists it; otherwise the form is just reset to
                    // the stored config with its required markers hidden.
                    RadiusConfig config = getConfig();
                    if (!RadiusConfigWidget.this.originConfig.isDefault()) {
                        config.discard();
                        confirmListener.onConfirm(new ConfirmEvent(this, config));
                    } else {
                        setConfig(RadiusConfigWidget.this.originConfig);
                        hideRequired();
                    }
                }
            });

            // Toggles the test form; showing it clears its inputs and earlier result through
            // RadiusTestWidget.setVisible.
            MButton testButton = new FButton("Show test").withListener((Button.ClickListener & Serializable) event -> {
                if (radiusTestWidget.isVisible()) {
                    radiusTestWidget.setVisible(false);
                } else {
                    radiusTestWidget.setVisible(true);
                }
            });

            // Test requests from the test form pass through onTestRequest, which requires the
            // configuration form to be valid first.
            radiusTestWidget.addConfirmListener(confirmEvent -> {
                RadiusTestWidget.ConfirmEvent event = confirmEvent;
                onTestRequest(event.getUsername(), event.getPassword());
            });

            withFullWidth();
            add(new MVerticalLayout()
                    .withStyleName("margin-right", "l")
                    .withMargin(false)
                    .withWidthUndefined()
                    .add(new MFormLayout().with(serverAddressTextField, authPortTextField, authProtocolComboBox, acctPortTextField, secretTextField, enableRadiusCheckBox)
                            .withWidthUndefined())
                    .add(new MCssLayout()
                            .add(confirmButton.withStyleName("margin-right"))
                            .add(discardButton.withStyleName("margin-right"))
                            .add(testButton))
            );

            add(radiusTestWidget.withWidthUndefined());
        }

        /**
         * A valid form sends a test event carrying the current form config plus the test
         * credentials; an invalid one marks the missing required fields.
         */
        private void onTestRequest(String username, String password) {
            if (binder.isValid()) {
                confirmListener.onConfirm(new ConfirmEvent(this, getConfig(), username, password));
            } else {
                showRequired();
            }
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        /**
         * The original is stored as given while the binder edits a copy, which keeps originConfig
         * unchanged for the comparisons in Save and Clear.
         */
        public void setConfig(RadiusConfig config) {
            originConfig = config;
            hideRequired();
            binder.clear();
            binder.setItemDataSource(config.copy());
        }

        private void showRequired() {
            UiUtils.showRequiredIfFieldEmpty(serverAddressTextField, "Server address is required!");
            UiUtils.showRequiredIfFieldEmpty(secretTextField, "Radius access secret is required!");
        }

        private void hideRequired() {
            UiUtils.hideRequiredIfNeeded(serverAddressTextField);
            UiUtils.hideRequiredIfNeeded(secretTextField);
        }

        /**
         * Null ports are filled in on the bound bean itself, 1813 for accounting and 1812 for
         * authentication, and a copy is returned so that listeners never hold the bean being
         * edited.
         */
        private RadiusConfig getConfig() {
            RadiusConfig config = binder.getItemDataSource().getBean();
            if (config.getAcctPort() == null) {
                config.setAcctPort(1813);
            }
            if (config.getAuthPort() == null) {
                config.setAuthPort(1812);
            }
            return config.copy();
        }

        void onTestResult(boolean result) {
            radiusTestWidget.setTestResult(result);
        }

        /**
         * Event for saving or testing: the two-argument constructor marks a save, the
         * four-argument one marks a test with credentials, and no constructor sets both flags.
         */
        static class ConfirmEvent extends EventObject {
            private boolean save = false;
            private boolean test = false;
            private final RadiusConfig config;
            private String username;
            private String password;

            ConfirmEvent(Object source, RadiusConfig config) {
                super(source);
                this.config = config;
                this.save = true;
            }

            ConfirmEvent(Object source, RadiusConfig config, String username, String password) {
                super(source);
                this.config = config;
                this.username = username;
                this.password = password;
                this.test = true;
            }

            public boolean isSave() {
                return save;
            }

            public boolean isTest() {
                return test;
            }

            public RadiusConfig getConfig() {
                return config;
            }

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }
        }
    }

    /**
     * Test form for RADIUS credentials that forwards the username and password to its confirm
     * listener and shows the pass or fail message passed back later.
     */
    private static class RadiusTestWidget extends MVerticalLayout implements HasConfirmListener<RadiusTestWidget.ConfirmEvent> {

        private final MCssLayout resultContainer;
        private final MTextField usernameTestTextField = new MTextField("Username").withRequired(true);
        private final MPasswordField passwordTestTextField = new MPasswordField("Password").withRequired(true);
        private ConfirmListener<ConfirmEvent> confirmListener;

        static class ConfirmEvent extends EventObject {
            private final String username;
            private final String password;

            ConfirmEvent(Object source, String username, String password) {
                super(source);
                this.username = username;
                this.password = password;
            }

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }
        }

        RadiusTestWidget() {
            resultContainer = new MCssLayout();
            MButton testButton = new FButton("Try it").withListener(new Button.ClickListener() {
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Both fields are required, so the event fires only when both hold valid
                    // values; otherwise the empty ones are marked.
                    if (usernameTestTextField.isValid() && passwordTestTextField.isValid()) {
                        confirmListener.onConfirm(new ConfirmEvent(this, usernameTestTextField.getValue(), passwordTestTextField.getValue()));
                    } else {
                        showRequired();
                    }
                }
            });
            // Hiding the form keeps its field values and result until the next time it is shown.
            MButton hideButton = new FButton("Hide test").withListener((Button.ClickListener & Serializable) event -> {
                setVisible(false);
            });
            with(new MFormLayout().withMargin(false).withWidthUndefined().with(
                    usernameTestTextField, passwordTestTextField
            ).with(
                    new MCssLayout()
                            .add(testButton.withStyleName("margin-right"))
                            .add(hideButton)
            )
            ).with(
                    resultContainer
            )
                    .withMargin(false);
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        private void showRequired() {
            UiUtils.showRequiredIfFieldEmpty(usernameTestTextField, "Username is required!");
            UiUtils.showRequiredIfFieldEmpty(passwordTestTextField, "Password is required!");
        }

        private void hideRequired() {
            UiUtils.hideRequiredIfNeeded(usernameTestTextField);
            UiUtils.hideRequiredIfNeeded(passwordTestTextField);
        }

        /**
         * Each time the form is shown, its inputs, its earlier result and its required markers are
         * cleared before it becomes visible.
         */
        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                usernameTestTextField.clear();
                passwordTestTextField.clear();
                resultContainer.removeAllComponents();
                hideRequired();
            }
            super.setVisible(visible);
        }

        /**
         * A new result label replaces any previous one, so at most one message is shown.
         */
        void setTestResult(boolean result) {
            resultContainer.removeAllComponents();
            if (result) {
                resultContainer.addComponent(new Label("Tested successfully."));
            } else {
                resultContainer.addComponent(new Label("Test failed. Please validate Radius configuration and make sure username and password are valid."));
            }
        }
    }
}
