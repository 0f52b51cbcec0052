/*
 * Builds the settings page as a vertical stack of collapsible panels. `buildUi` creates eight
 * panels, and each gets a handler that builds that section's widget and sets it as the panel
 * content. The handlers wire widgets to the injected settings, tag and comment services. The
 * per-tag connector grid is kept in a field so that connector-group create, update and delete
 * events can refresh it. A license key change is a two-step flow: the widget's confirm event is
 * stored on a `ConfirmDialogPopup`, and this view, acting as the dialog's click handler, reads it
 * back in `onYesClick`.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Lists;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.Role;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupCreatedEvent;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupDeletedEvent;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupUpdatedEvent;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.CollectionIntToStringConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.DebugModeWidget;
import net.dravevan.ui.widget.LicenseSettingsWidget;
import net.dravevan.ui.widget.SensitiveDataStrippingWidget;
import net.dravevan.ui.widget.SystemSettingsWidget;
import net.dravevan.ui.widget.connector.ConnectorGroupWindow;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.connector.ConnectorsSettingsWidget;
import net.dravevan.ui.widget.retention.BackupRetentionWidget;
import net.dravevan.ui.widget.retention.HistoryJobRetentionWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Registered as a Spring-managed view under `VIEW`; it implements the dialog click handler so the
 * license confirmation popup reports its Yes/No clicks back to this class.
 */
@SpringView(name = SettingsView.VIEW)
public class SettingsView extends AbstractApplicationView implements ConfirmDialogPopup.DialogClickHandler {
	private static final Logger log = LoggerFactory.getLogger(SettingsView.class);
	/**
	 * Navigation name of this view; `getViewName` returns the same constant.
	 */
	public static final String VIEW = "menu/settings/other_settings";

	private final VaadinSettingsService vaadinSettingsService;
	private final VaadinTagService vaadinTagService;
	private final VaadinCommentService vaadinCommentService;

	/**
	 * Null until the per-tag panel handler has built the grid, which is why `onEvent` checks for
	 * null before refreshing.
	 */
	private GridWidget<ConnectorGroupInfoDto> connectorGroupInfoGrid;

	@Override
	public String getViewName() {
		return VIEW;
	}

	/**
	 * Each entry clears the layout and rebuilds every panel, so handlers pick up the role current
	 * at that moment rather than one captured earlier.
	 */
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent viewChangeEvent) {
		super.enter(viewChangeEvent);

		this.removeAllComponents();
		this.buildUi(this.getRole());
	}

	/**
	 * Lets the superclass handle the event first, then reloads grid rows for the three
	 * connector-group events. Other events, or a grid not yet built or hidden, cause no refresh.
	 */
	@Override
	public void onEvent(BaseEvent<DravevanUser> event) {
		super.onEvent(event);

		if ((event instanceof ConnectorGroupCreatedEvent ||
			event instanceof ConnectorGroupDeletedEvent ||
			event instanceof ConnectorGroupUpdatedEvent) &&
			connectorGroupInfoGrid != null && connectorGroupInfoGrid.isVisible()) {
			connectorGroupInfoGrid.refreshRows();
		}
	}

	/**
	 * The panels are added in a fixed sequence, which is also their display order. Each handler
	 * reads the role itself through `getRole()`. Only the default connector panel passes `true` as
	 * the third argument to `createStackPanel`.
	 */
	@Override
	protected void buildUi(Role role) {
		this.removeAllComponents();

		UI ui = this.getUI();

		MPanel defaultConnectorSettingsStack = UiUtils.createStackPanel(ui, "Default connector settings", true, this::onConnectorsSettingsOpened);
		MPanel perTagConnectorSettingsStack = UiUtils.createStackPanel(ui, "Per-Tag connector settings", false, this::onConnectorConfigGroupSettings);
		MPanel licenseSettingsStack = UiUtils.createStackPanel(ui, "License settings", false, this::onLicenseSettingsOpened);
		MPanel backupExpirationSettingsStack = UiUtils.createStackPanel(ui, "Backup retention", false, this::onBackupExpirationSettingsOpened);
		MPanel historyJobExpirationSettingsStack = UiUtils.createStackPanel(ui, "History job retention", false, this::onHistoryJobExpirationSettingsOpened);
		MPanel sensitiveDataStrippingStack = UiUtils.createStackPanel(ui, "Sensitive data stripping", false, this::onSensitiveDataStrippingOpened);
		MPanel systemSettingsStack = UiUtils.createStackPanel(ui, "Advanced system settings", false, this::onSystemSettingsStackOpened);
		MPanel debugModeStack = UiUtils.createStackPanel(ui, "Debug mode", false, this::onDebugModeOpened);

		this.add(defaultConnectorSettingsStack);
		this.add(perTagConnectorSettingsStack);
		this.add(licenseSettingsStack);
		this.add(backupExpirationSettingsStack);
		this.add(historyJobExpirationSettingsStack);
		this.add(sensitiveDataStrippingStack);
		this.add(systemSettingsStack);
		this.add(debugModeStack);

		// Margin only on the top edge; right, bottom and left stay zero.
		this.withMargin(new MarginInfo(true, false, false, false));
	}

	/**
	 * This widget receives both tag and settings services. It is registered with
	 * `addEventListener` so it joins the view's event handling, while the debug mode widget below
	 * is not registered.
	 */
	private void onSensitiveDataStrippingOpened(MPanel stack) {
		SensitiveDataStrippingWidget widget = new SensitiveDataStrippingWidget(vaadinTagService, vaadinSettingsService, getRole());
		widget.build();

		this.addEventListener(widget);

		stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
	}

	private void onDebugModeOpened(MPanel stack) {
		DebugModeWidget widget = new DebugModeWidget(vaadinSettingsService, getRole());
		widget.build();

		stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
	}

	/**
	 * Backup retention wiring: the save and run-now callbacks are set before `build`, and the
	 * stored retention is loaded only after `build`, into the already built widget.
	 */
	private void onBackupExpirationSettingsOpened(MPanel stack) {
		BackupRetentionWidget widget = new BackupRetentionWidget(this.getRole());

		// After a successful save, the widget is reloaded with the entity returned by the service.
		// On an optimistic-lock conflict, the current stored retention is fetched and shown
		// instead, so the user's next save starts from the latest version rather than the stale
		// one.
		widget.setSaveConsumer((retention) -> {
			try {
				BackupsRetention savedRetention = this.vaadinSettingsService.updateBackupRetention(retention);

				UiUtils.showNotification("Info", "Backup retention updated", Notification.Type.ASSISTIVE_NOTIFICATION);

				widget.setRetention(savedRetention);

			} catch (OptimisticLockingFailureException e) {
				UiUtils.showNotification("Warning", "Backup retention has been concurrently modified, please try again", Notification.Type.WARNING_MESSAGE);
				BackupsRetention freshRetention = this.vaadinSettingsService.getBackupsRetention();
				widget.setRetention(freshRetention);
			}
		});

		widget.setRunOpNowNotifier(() -> {
			try {
				// The returned count is shown directly; for example, 3 gives "3 backup(s)
				// removed". A `ServiceException` is shown with its own message, still as an
				// info-level notification.
				int removed = this.vaadinSettingsService.runBackupRemoval();

				UiUtils.showNotification("Info", removed + " backup(s) removed", Notification.Type.ASSISTIVE_NOTIFICATION);

			} catch (ServiceException e) {
				UiUtils.showNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
			}
		});

		widget.build();
		widget.setRetention(this.vaadinSettingsService.getBackupsRetention());

		addEventListener(widget);

		stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
	}

	/**
	 * Same flow as backup retention, applied to history jobs. Here the widget is reloaded before
	 * the success notification, whereas the backup variant notifies first.
	 */
	private void onHistoryJobExpirationSettingsOpened(MPanel stack) {
		HistoryJobRetentionWidget widget = new HistoryJobRetentionWidget(this.getRole());

		widget.setSaveConsumer((retention) -> {
			try {
				HistoryJobsRetention savedRetention = this.vaadinSettingsService.updateHistoryJobRetention(retention);

				widget.setRetention(savedRetention);

				UiUtils.showNotification("Info", "History job retention updated", Notification.Type.ASSISTIVE_NOTIFICATION);

			} catch (OptimisticLockingFailureException e) {
				UiUtils.showNotification("Warning", "History job retention has been concurrently modified, please try again", Notification.Type.WARNING_MESSAGE);
				HistoryJobsRetention freshRetention = this.vaadinSettingsService.getHistoryJobsRetention();
				widget.setRetention(freshRetention);
			}
		});

		widget.setRunOpNowNotifier(() -> {
			try {
				int removed = this.vaadinSettingsService.runHistoryJobRemoval();

				UiUtils.showNotification("Info", removed + " history job(s) removed", Notification.Type.ASSISTIVE_NOTIFICATION);

			} catch (ServiceException e) {
				UiUtils.showNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
			}
		});

		widget.build();
		widget.setRetention(this.vaadinSettingsService.getHistoryJobsRetention());

		addEventListener(widget);

		stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
	}

	private void onConnectorConfigGroupSettings(MPanel stack) {
		// The grid pulls data through this provider. Both paging and the row count pass the same
		// search text to the service, so the size matches the filtered pages.
		GridWidget<ConnectorGroupInfoDto> grid  = new GridWidget<>(ConnectorGroupInfoDto.class, new EntityProvider<ConnectorGroupInfoDto>() {
			@Override
			public List<ConnectorGroupInfoDto> getEntities(String searchText, Pageable pageable) {
				return vaadinSettingsService.pageConnectorConfigGroup(searchText, pageable);
			}

			@Override
			public int size(String searchText) {
				return vaadinSettingsService.getConnectorConfigGroupSize(searchText);
			}
		});

		// One comment window is shared by the cell click and the Comment button. Its config
		// supplies four functions in order: save, delete, header lines and fetching the comments
		// for a group.
		CommentWindow<ConnectorConfigGroup> commentWindow = new CommentWindow<>(this.getRole());

		CommentWindow.Config<ConnectorConfigGroup> config = new CommentWindow.Config<>(
				(comment, connectorConfigGroup) -> {
					// Owner and group are set on the comment before it is saved. The saved
					// instance returned by the service is what the window gets back. Rows are then
					// refreshed so the comment icon column reflects the new comment.
					comment.setOwner(getAccount());
					comment.setConnectorConfigGroup(connectorConfigGroup);

					comment = vaadinCommentService.saveComment(getAccount(), comment, connectorConfigGroup);

					grid.refreshRows();

					return comment;
				},
				(comment, connectorToTag) -> {
					vaadinCommentService.deleteComment(getAccount(), comment, connectorToTag);

					// Rows are refreshed only when the last comment is gone, because the icon
					// column changes only when `hasComments` flips to false.
					if (!vaadinCommentService.hasComments(connectorToTag)) {
						grid.refreshRows();
					}
                },
				connectorToTag -> {
					// The window header is a single line made from the group's name.
					CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
							.text("Connector per tag: " + connectorToTag.getName())
							.build();
					return Collections.singletonList(first);
				},
				vaadinCommentService::getComments);

		commentWindow.setConfig(config);

		this.addEventListener(commentWindow);

		// Port columns hold integer collections and are turned into display text by
		// `CollectionIntToStringConverter`.
		grid.addColumns(
				new ColumnSpec("name", "Name"),
				new ColumnSpec("description", "Description"),
				new ColumnSpec("sshPorts", "SSH", new CollectionIntToStringConverter()),
				new ColumnSpec("telnetPorts", "Telnet", new CollectionIntToStringConverter()),
				new ColumnSpec("httpPorts", "HTTP", new CollectionIntToStringConverter()),
				new ColumnSpec("httpsPorts", "HTTPS", new CollectionIntToStringConverter()),
				new ColumnSpec("tagName", "Tag"),

				new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"),
						new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable)event -> {
							ConnectorGroupInfoDto dto = (ConnectorGroupInfoDto)event.getItemId();

							commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, dto.getConnectorconfigGroup());

							UiUtils.showWindow(commentWindow, this.getUI());

							commentWindow.focus();
						}),
						new TypedPropertyValueGenerator<ConnectorGroupInfoDto, Object>(ConnectorGroupInfoDto.class, Object.class,
								(TypedPropertyValueGenerator.ValueGenerator & Serializable)(item) -> {
									ConnectorGroupInfoDto dto = (ConnectorGroupInfoDto)item;

									return vaadinCommentService.hasComments(dto.getConnectorconfigGroup()) ? dto.getConnectorconfigGroup() : null;
								}
						))
		);

		// After a successful save in the group window, the grid rows reload.
		ConnectorGroupWindow connectorGroupWindow = new ConnectorGroupWindow(vaadinSettingsService);
		connectorGroupWindow.setSuccessClickListener(o -> grid.refreshRows());

		// Add opens the group window seeded with the default group from `ConnectorUtils`. It is
		// shown only when the role is not `READ_ONLY`.
		grid.addHeaderComponent(
				new MButton().withCaption("Add").withListener((Button.ClickListener & Serializable)event -> connectorGroupWindow.buildAndShow(ConnectorUtils.getDefaultConnectorConfigGroup(), this.getRole())),
				(ComponentCondition) () -> Role.READ_ONLY != this.getRole()
		);
		// Edit additionally requires exactly one selected row, so `getFirstSelectedEntity` has a
		// row to return.
		grid.addHeaderComponent(
				new MButton().withCaption("Edit").withListener(
						(Button.ClickListener & Serializable)event -> connectorGroupWindow.buildAndShow(
								grid.getFirstSelectedEntity().getConnectorconfigGroup(), this.getRole()
						)
				),
				new MultiCondition()
						.add((ComponentCondition) () -> Role.READ_ONLY != this.getRole())
						.add(DefinedConditions.SELECTION_ONE)
		);
		// Remove works on every selected row (at least one is required). If the service rejects
		// the deletion, its message is shown and the method returns before the refresh and success
		// notice.
		grid.addHeaderComponent(
				new MButton().withCaption("Remove").withListener(
						(Button.ClickListener & Serializable)event -> {
							try {
								this.vaadinSettingsService.deleteConnectorGroupConfig(
										ConnectorUtils.translateToDeleteDto(
												grid.getSelectedEntities()
										)
								);
							} catch (ConnectorGroupDeleteException e) {
								UiUtils.showNotification("Removal failed", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
								return;
							}

							grid.refreshRows();
							UiUtils.showNotification("Info", "Connector group(s) has been removed", Notification.Type.HUMANIZED_MESSAGE);
						}
				),
				new MultiCondition()
						.add((ComponentCondition) () -> Role.READ_ONLY != this.getRole())
						.add(DefinedConditions.SELECTION_POSITIVE)
		);

		// Multi-selection lets Remove act on several groups at once, while Edit and Comment stay
		// limited to a single selection through `SELECTION_ONE`.
		grid.withMultiSelectionModel();
		grid.addSearchField();

		// Unlike the cell icon, this button opens the comment window in full mode. Its role check
		// is an `AccessCondition` rather than the `ComponentCondition` used by the other buttons.
		grid.addHeaderComponent(
				new FButton()
						.withCaption("Comment").withStyleName("button-right")
						.withListener((Button.ClickListener & Serializable)event -> {
							ConnectorGroupInfoDto dto = grid.getFirstSelectedEntity();

							commentWindow.showComments(CommentWindow.DisplayMode.FULL, dto.getConnectorconfigGroup());

							UiUtils.showWindow(commentWindow, getUI());
						}),
				new MultiCondition()
						.add((AccessCondition)() -> this.getRole() != Role.READ_ONLY)
						.add(DefinedConditions.SELECTION_ONE));

		stack.setContent(
				new MPanel().withContent(
						new MCssLayout().withFullWidth().withStyleName("padding", "s").add(grid)
				).withStyleName("stackpanel-content")
		);

		// Each cell reads the row's `connectorconfigGroup` property. Only the SSH and Telnet
		// columns get a style derived from disabled connectors; every other column, including HTTP
		// and HTTPS, returns null and gets no extra style.
		grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable)cell -> {
			ConnectorConfigGroup configGroup = (ConnectorConfigGroup)cell.getItem().getItemProperty("connectorconfigGroup").getValue();

			if (Objects.equals(cell.getPropertyId(), "sshPorts")) {
				return this.resolveDisabledConnectorStyle(ConnectorType.SSH, configGroup);
			}

			if (Objects.equals(cell.getPropertyId(), "telnetPorts")) {
				return this.resolveDisabledConnectorStyle(ConnectorType.TELNET, configGroup);
			}

			return null;
		});

		// Kept so that `onEvent` can refresh this grid after connector-group events.
		this.connectorGroupInfoGrid = grid;
	}

	/**
	 * Appends "strike-through" once for each disabled connector of the given type, separated by
	 * spaces. For example, two disabled SSH configs give "strike-through strike-through". With no
	 * match the result is an empty string.
	 */
	private String resolveDisabledConnectorStyle(ConnectorType connectorType, ConnectorConfigGroup connectorConfigGroup) {
		StringBuilder builder = new StringBuilder();

		connectorConfigGroup.getConnectorConfigs().forEach(connectorConfig -> {
			if (!connectorConfig.getEnabled() && connectorConfig.getType() == connectorType) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append("strike-through");
			}
		});

		return builder.toString();
	}

	/**
	 * The widget edits a copy of the default group's connector list made with
	 * `Lists.newArrayList`, so the group's own collection changes only after the service accepts
	 * the update.
	 */
	private void onConnectorsSettingsOpened(MPanel stack) {
		ConnectorConfigGroup defaultConnectorConfigGroup = this.vaadinSettingsService.getDefaultConnectorConfigGroup();

		ConnectorsSettingsWidget connectorsSettingsWidget = new ConnectorsSettingsWidget(
				this.getRole(),
				Lists.newArrayList(defaultConnectorConfigGroup.getConnectorConfigs()));

		connectorsSettingsWidget.setConfirmOnlyUpdated(false);
		connectorsSettingsWidget.addConfirmListener(event -> {
			Collection<ConnectorConfig> updatedConnectorConfigs = event.getUpdatedConnectorConfigs();

			// The update DTO carries the default group's id and name, plus the confirmed configs
			// translated by `ConnectorUtils`.
			ConnectorGroupUpdateDto connectorGroupUpdateDto = ConnectorGroupUpdateDto.builder()
					.id(defaultConnectorConfigGroup.getId())
					.name(defaultConnectorConfigGroup.getName())
					.connectorUpdateDtoCollection(ConnectorUtils.translateToUpdateDto(updatedConnectorConfigs))
					.build();

			try {
				this.vaadinSettingsService.updateConnectorGroupConfig(connectorGroupUpdateDto);
			} catch (Exception e) {
				log.error("Failed to update default connector settings", e);
				UiUtils.showNotification("Connector settings", "Connector settings could not be applied, please try again.", Notification.Type.WARNING_MESSAGE);
				return;
			}

			// The saved configs are merged into the in-memory default group, so later confirms in
			// the same panel build on the applied state.
			ConnectorUtils.replaceConnectors(defaultConnectorConfigGroup.getConnectorConfigs(), updatedConnectorConfigs);

			UiUtils.showNotification("Connector settings", "New connector settings have been applied.", Notification.Type.HUMANIZED_MESSAGE);
		});
		connectorsSettingsWidget.build();

		stack.setContent(new MPanel().withContent(connectorsSettingsWidget).withStyleName("stackpanel-content"));
	}

	/**
	 * The confirm dialog is placed in the same layout as the license widget. Confirming only
	 * stores the event on the dialog and shows it; the key change itself happens in `onYesClick`.
	 */
	private void onLicenseSettingsOpened(MPanel stack) {
		ConfirmDialogPopup dialogPopupWidget = buildLicenseKeyConfirmDialog();

		// The widget starts from the license key of the current group.
		LicenseSettingsWidget widget = new LicenseSettingsWidget(this.getRole(), this.getGroup().getLicenseKey());
		widget.addConfirmListener(event -> {
			dialogPopupWidget.setData(event);
			dialogPopupWidget.show();
		});
		widget.setConfirmButtonCaption("Save");
		widget.build();

		stack.setContent(
				new MPanel(
						new MCssLayout().withFullWidth()
								.add(dialogPopupWidget)
								.add(widget))
						.withStyleName("stackpanel-content")
		);
	}

	/**
	 * Builds the warning dialog shown before a license key change and registers this view as its
	 * click handler, which is how `onYesClick` and `onNoClick` get invoked.
	 */
	private ConfirmDialogPopup buildLicenseKeyConfirmDialog() {
		ConfirmDialogPopup dialogWidget = new ConfirmDialogPopup();
		dialogWidget.setTitle("Warning: changing your license key has severe consequences!");
		dialogWidget.setDescription("Zones and device addresses are bound to license keys. Changing your license key will remove all of the current zones and devices (including their backups!) from your Dravevan system and add the zones and devices from the new license key into the system.");
		dialogWidget.setYesButtonText("Confirm");
		dialogWidget.setNoButtonText("Cancel");
		dialogWidget.setDialogClickHandler(this);

		return dialogWidget;
	}

	/**
	 * Closes the dialog, then reads back the `ConfirmEvent` stored as the popup's data by the
	 * license widget's confirm listener. The cast depends on that listener having run first.
	 */
	@Override
	public void onYesClick(ConfirmDialogPopup source) {
		source.close();

		LicenseSettingsWidget.ConfirmEvent event = (LicenseSettingsWidget.ConfirmEvent)source.getData();

		String licenseKey = event.getLicenseKey();
		try {
			vaadinSettingsService.changeLicenseKey(licenseKey, this.getGroup());

			source.close();
			UiUtils.showNotification("Info", "License key has been successfully changed.", Notification.Type.ASSISTIVE_NOTIFICATION);

		} catch (ServiceException e) {

			// Known error codes map to specific warnings. Any other code falls through to the
			// default branch and is reported as an invalid license key at error level.
			switch (e.getErrorCode()) {
				case LICENSING_UNREACHABLE:
					UiUtils.showNotification("Info", "Licensing service is offline now. Try later, please.", Notification.Type.WARNING_MESSAGE);
					break;
				case LICENSE_USAGE_EXCEEDED:
					UiUtils.showNotification("Warning", "License key usage exceeded.", Notification.Type.WARNING_MESSAGE);
					break;
				case INVALID_LICENSE_KEY:
					UiUtils.showNotification("Warning", "Invalid license key.", Notification.Type.WARNING_MESSAGE);
					break;
				case PROP_FILE_LICENSE_KEY_SAVE_FAILURE:
					UiUtils.showNotification("Warning", "Failed to save the license key into Dravevan properties file.<br>Check properties privileges and try again, please.", Notification.Type.WARNING_MESSAGE);
					break;
				default:
					UiUtils.showNotification("Error", "Invalid license key.", Notification.Type.ERROR_MESSAGE);
					break;
			}
		}
	}

	/**
	 * Cancel only closes the dialog; the license key is left unchanged.
	 */
	@Override
	public void onNoClick(ConfirmDialogPopup source) {
		source.close();
	}

	/**
	 * On save, the settings are first bound to the current group and then stored. The same
	 * settings object is pushed back into the widget. The initial values are loaded for the
	 * current group after the widget is built.
	 */
	private void onSystemSettingsStackOpened(MPanel stack) {
		SystemSettingsWidget widget = new SystemSettingsWidget(this.getRole());

		widget.setOpsDeclaration(new SystemSettingsWidget.OpsDeclaration(
				settings -> {

					settings.setGroup(this.getGroup());
					this.vaadinSettingsService.saveSystemSettings(settings);

					UiUtils.showNotification("Info",
							"System settings have been saved.",
							Notification.Type.ASSISTIVE_NOTIFICATION);

					widget.setConfig(settings);
				})

		);

		widget.build();
		widget.setConfig(this.vaadinSettingsService.getSystemSettings(this.getGroup()));

		stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
	}

	/**
	 * The three services are constructor-injected by Spring and kept in final fields used by the
	 * panel handlers.
	 */
	public SettingsView(VaadinSettingsService vaadinSettingsService, VaadinTagService vaadinTagService, VaadinCommentService vaadinCommentService) {
		this.vaadinSettingsService = vaadinSettingsService;
		this.vaadinTagService = vaadinTagService;
		this.vaadinCommentService = vaadinCommentService;
	}
}
