/*
 * Builds the Vaadin page for the current group's config push presets. From it a user creates,
 * edits, renames, clones and removes presets, binds devices to them, runs and stops pushes, and
 * browses the output groups a push produced. buildUi turns service calls into operation lambdas
 * and hands them to a PresetsWidget, which gets its creation, detailed, preview and home layouts
 * from DeviceInteractionLayoutPresetFactory. Those layouts reach the service only through the
 * lambdas and through entity providers made by EntityProviderFactory. Progress and entity-change
 * events come in through onEvent and reach the widget as entity updates or as ConfigPushState
 * extensions, which the layouts read in refresh.
 */
package net.dravevan.ui.view;

import com.vaadin.addon.contextmenu.ContextMenu;
import com.vaadin.addon.contextmenu.Menu;
import com.vaadin.addon.contextmenu.MenuItem;
import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.SelectionEvent;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import de.datenhahn.vaadin.componentrenderer.ComponentRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.core.event.InteractionProgressEvent;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AbstractGridWidget;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.InteractionState;
import net.dravevan.dto.OutputGroupDevicesAnalyse;
import net.dravevan.dto.SetInteractionTargetDevicesResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinDeviceInteractionService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.impl.VaadinDeviceInteractionServiceImpl;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.widget.NTextArea;
import net.dravevan.ui.widget.PresetRenameWindow;
import net.dravevan.ui.widget.PresetsWidget;
import net.dravevan.ui.widget.ScheduleComboBox;
import net.dravevan.ui.widget.WidgetMetadataAdapter;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.MassEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.vaadin.spring.events.Event;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextArea;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered under VIEW, the same constant that getViewName returns.
 */
@SpringView(name = MassConfigPushView.VIEW)
public class MassConfigPushView extends AbstractApplicationView {
	private static final Logger log = LoggerFactory.getLogger(MassConfigPushView.class);

	public static final String VIEW = "config/push";

	@Override
	public String getViewName() {
		return VIEW;
	}

	/**
	 * Held as the concrete implementation because EntityProviderFactory takes that type; the
	 * providers it builds only need the VaadinDeviceInteractionService interface.
	 */
	private final VaadinDeviceInteractionServiceImpl interactionService;
	private final VaadinScheduleService scheduleService;

	private final WidgetMetadataAdapter metadataAdapter;
	/**
	 * Assigned in buildUi and replaced on every rebuild. The operation lambdas read this field
	 * when they run, not when they are created, so they always act on the widget of the latest
	 * build.
	 */
	private PresetsWidget<InteractionConfig> presetsWidget;

	@Override
	public void enter(final ViewChangeListener.ViewChangeEvent event) {
		// Every entry rebuilds the whole page for the role current at that moment.
		super.enter(event);
		buildUi(getRole());
	}

	@Override
	protected void buildUi(Role role) {
		// Drops the previous widget and its layouts so that a rebuild does not stack a second
		// PresetsWidget under the first.
		removeAllComponents();

		// A new storage for each build, shared by createOp and the creation layout: the creation
		// layout's binding window fills it, and createOp binds its contents to the new preset and
		// then empties it.
		BoundDevicesStorage boundDevicesStorage = new BoundDevicesStorage();

        // Creates the preset for the current group; if devices were picked beforehand, binds them
        // in a second call and keeps the config that call returns. The true or false result
        // reports success to PresetsWidget. If the bind call throws, the lambda returns false, the
        // preset is not added to the widget and the storage keeps its devices.
        PresetsWidget.CreateEntityOp<InteractionConfig> createOp = (entity) -> {
            try {
                InteractionConfig config = interactionService.createInteractionConfig(entity, getGroup());
                if (!boundDevicesStorage.isEmpty()) {
                    config = interactionService.bindDevicesToInteractionConfig(boundDevicesStorage, config);
                    boundDevicesStorage.clear();
                }

                presetsWidget.add(config);

                UiUtils.showNotification("Config Push preset",
                        "Config Push preset has been created.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {
                UiUtils.showNotification("Config Push preset",
                        "Failed to create Config Push preset. Try again, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
            return false;
        };

        // Puts the config returned by the service into the widget, not the edited object, so the
        // widget shows what was stored.
        PresetsWidget.UpdateEntityOp<InteractionConfig> updateOp = (entity) -> {
            try {
                InteractionConfig config = interactionService.updateInteractionConfig(entity);
                presetsWidget.update(config);
                UiUtils.showNotification("Config Push preset",
                        "Config Push preset has been updated.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {
                UiUtils.showNotification("Config Push preset",
                        "Failed to update Config Push preset. Try again, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
            return false;
        };

        // Catches any Exception, not only ServiceException, so every failure ends in a warning.
        // The widget entry is removed only after the service call has returned.
        PresetsWidget.RemoveEntityOp<InteractionConfig> removeOp = (entity) -> {
            try {
                interactionService.removeInteractionConfig(entity);
                presetsWidget.remove(entity);
                UiUtils.showNotification("Config Push preset",
                        "Config Push preset removed.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (Exception ex) {
                UiUtils.showNotification("Config Push preset",
                        "Failed to remove Config Push preset. Try again, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
        };

        // generatedCloneName comes from PresetsWidget and is escaped before it goes into the HTML
        // notification.
        PresetsWidget.EntityCloneOp<InteractionConfig> cloneOp = (generatedCloneName, entity) -> {
            try {
                InteractionConfig clonedConfig = interactionService.cloneInteractionConfig(entity,
                        generatedCloneName);

                presetsWidget.add(clonedConfig);
                UiUtils.showNotification("Config Push preset",
                        "Preset has been cloned.<br>" + "Name: <b>"
                                + escapeHtml(generatedCloneName) + "</b>.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showNotification("Config Push preset",
                        "Failed to clone preset. Try again, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
        };

        // Used by the detailed layout's binding window. On success the returned config replaces
        // the widget's copy; on failure only a warning appears and the widget keeps the old
        // config.
        InteractionDevicesBindingWidget.BindOp bindOp = (devices, config) -> {
            try {
                InteractionConfig updatedConfig = interactionService.bindDevicesToInteractionConfig(devices, config);
                presetsWidget.update(updatedConfig);
            } catch (ServiceException e) {
                UiUtils.showNotification("Devices binding",
                        "Unable to bind devices to <b>" + escapeHtml(config.getName()) + "</b>. Try later, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
        };

        // Mirror of bindOp for removing devices, with the same success and failure handling.
        InteractionDevicesBindingWidget.UnbindOp unbindOp = (devices, config) -> {
            try {
                InteractionConfig updatedConfig = interactionService.unbindDevicesFromInteractionConfig(devices, config);
                presetsWidget.update(updatedConfig);
            } catch (ServiceException e) {
                UiUtils.showNotification("Devices un-binding",
                        "Unable to unbind devices from <b>" + escapeHtml(config.getName()) + "</b>. Try later, please.",
                        Notification.Type.WARNING_MESSAGE);
            }
        };

        // Lets PresetsWidget copy entities; the detailed layout also calls InteractionConfig.copy
        // directly so that its edits never touch the entity.
        PresetsWidget.EntityCopyProvider<InteractionConfig> configCopyProvider = InteractionConfig::copy;

        // Run and stop go straight to the service with no catch, so any unchecked exception they
        // throw reaches the button listener that called them.
        RunInteractionOp runInteractionOp = interactionService::runInteraction;

        StopInteractionOp stopInteractionOp = interactionService::stopInteraction;

        // Only the config inside the result is used. NotFoundException gets its own message,
        // without the retry prompt given for other service failures.
        SetInteractionTargetOp setInteractionTargetOp = (config, outputGroup) -> {
            try {
                SetInteractionTargetDevicesResult result = interactionService
                        .setInteractionConfigTarget(config, outputGroup);

                InteractionConfig updatedConfig = result.getConfig();
                presetsWidget.update(updatedConfig);
                UiUtils.showNotification("Config Push preset",
                        "Config Push preset target devices has been changed.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                if (e instanceof NotFoundException) {
                    UiUtils.showNotification("Config Push preset",
                            "Can not set Config Push preset new target devices. Preset not found.",
                            Notification.Type.WARNING_MESSAGE);
                } else {
                    UiUtils.showNotification("Config Push preset",
                            "Failed to set Config Push preset new target devices. Try again, please.",
                            Notification.Type.WARNING_MESSAGE);
                }
            }
        };

        // Returns the clone so the caller can open it, or null on any ServiceException; the
        // detailed layout checks for null before opening anything.
        CloneInteractionPresetOp cloneInteractionPresetOp = (config, outputGroup, generatedCloneName) -> {
            try {
                InteractionConfig clonedConfig = interactionService.cloneInteractionConfig(config,
                        outputGroup, generatedCloneName);
                presetsWidget.add(clonedConfig);
                UiUtils.showNotification("Config Push preset",
                        "Preset has been cloned.<br>" + "Name: <b>"
                                + escapeHtml(generatedCloneName) + "</b>.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
                return clonedConfig;
            } catch (ServiceException e) {
                if (e instanceof NotFoundException) {
                    UiUtils.showNotification("Config Push preset",
                            "Can not clone preset. Preset not found.",
                            Notification.Type.WARNING_MESSAGE);
                } else {
                    UiUtils.showNotification("Config Push preset",
                            "Failed to clone preset. Try again, please.",
                            Notification.Type.WARNING_MESSAGE);
                }
                return null;
            }
        };

        // Turns a ServiceException into null. Callers show nothing for null, so a failed analysis
        // produces no message at all.
        AnalyzeInteractionOutputGroupOp analyzeOutputGroupOp = (outputGroup) -> {
            try {
                return interactionService.analyzeOutputGroup(outputGroup);
            } catch (ServiceException e) {
                return null;
            }
        };

        // Bound to the runInteraction method that takes an InteractionOutputGroup, as the target
        // interface's parameter type selects it.
        RunInteractionOnOutputGroupOp runInteractionOnOutputGroupOp = interactionService::runInteraction;

        // Each call on this factory makes a new provider; the layouts that need one keep it in
        // their own field.
        EntityProviderFactory entityProviderFactory = new EntityProviderFactory(interactionService);

        // The timezone offset is read once per build and passed to the layouts that format
        // last-run times.
        PresetsWidget.LayoutsBuilder<InteractionConfig> layoutsBuilder = new DeviceInteractionLayoutPresetFactory(
                getUiEventBus(),
                boundDevicesStorage,
                entityProviderFactory,
                bindOp,
                unbindOp,
                runInteractionOp,
                stopInteractionOp,
                setInteractionTargetOp,
                cloneInteractionPresetOp,
                analyzeOutputGroupOp,
                runInteractionOnOutputGroupOp,
                getTimezoneOffset()
        );

		// The widget receives the role, the entity class, the layouts builder, the four preset
		// operations, and functions for a preset's display name, a new preset's default name and
		// copying a preset.
		presetsWidget = new PresetsWidget<>("Config Push widget",
				role,
				InteractionConfig.class,
				32,
				layoutsBuilder,
				createOp, updateOp, removeOp, cloneOp,
				InteractionConfig::getName, () -> "New preset", configCopyProvider);

		// The entity is changed in place before the update call and restored from the saved old
		// name and description if the service rejects it, so a failed rename leaves the widget's
		// object as it was.
		presetsWidget.addContextMenuAction("Rename", entity -> {
			PresetRenameWindow window = new PresetRenameWindow(entity.getName(),
					entity.getDescription(),
					32, 64, (name, description) -> {
				String oldName = entity.getName();
				String oldDescription = entity.getDescription();
				try {
					entity.setName(name);
					entity.setDescription(description);
					InteractionConfig config = interactionService.updateInteractionConfig(entity);

					presetsWidget.update(config);

					UiUtils.showNotification("Config Push preset update",
							"<p>Config Push preset has been renamed successfully.</p>",
							Notification.Type.ASSISTIVE_NOTIFICATION);
				} catch (ServiceException e) {
					entity.setName(oldName);
					entity.setDescription(oldDescription);
					UiUtils.showNotification("Config Push preset update",
							"<p>Failed to rename preset '" + escapeHtml(oldName) + "' to '" + escapeHtml(name) + "'. Try again, please.</p>",
							Notification.Type.WARNING_MESSAGE);
				}
			});
			UiUtils.showWindow(window, getUI());
		});

		// The widget is built before it is filled with presets and schedules below.
		presetsWidget.setSizeFull();
		presetsWidget.build();

		add(presetsWidget);

		setSizeFull();
		withMargin(new MarginInfo(true, false));

		// Loads every preset of the group, then attaches the group's schedules as one
		// InteractionConfigSchedules extension that applies to all presets, then restores this
		// user's saved widget metadata.
		presetsWidget.set(interactionService.getInteractionConfigs(getGroup()));
		presetsWidget.update(new InteractionConfigSchedules(scheduleService.getSchedules(getGroup())));
		metadataAdapter.loadMetadata(presetsWidget, getUserInfo());
	}

	@Override
	public void detach() {
		super.detach();
		// Saves the user's widget metadata after super.detach; this pairs with loadMetadata at the
		// end of buildUi.
		metadataAdapter.saveMetadata(presetsWidget, getUserInfo());
	}

	@Override
	public void onEvent(BaseEvent<DravevanUser> event) {
		super.onEvent(event);

		if (event instanceof EntityChangeEvent) {
			EntityChangeEvent e = (EntityChangeEvent) event;
			// Compared with equals on the class object, so an event whose class is a subclass of
			// InteractionConfig does not match.
			if (e.getClazz().equals(InteractionConfig.class)) {
				InteractionConfig config = (InteractionConfig) e.getEntity();
				// Any operation other than these three passes through the switch with no effect.
				switch (e.getOperation()) {
					case ADD:
						presetsWidget.add(config);
						break;
					case MODIFY:
						presetsWidget.update(config);
						break;
					case REMOVE:
						presetsWidget.remove(config);
						break;
				}
			}
		}

		if (event instanceof MassEvent) {
			MassEvent e = (MassEvent) event;
			e.getEvents().forEach(evt -> {
				if (evt instanceof InteractionProgressEvent) {
					InteractionProgressEvent ipe = (InteractionProgressEvent) evt;
					updateInteractionPreset(ipe.getState(), ipe.getConfig());
				}
			});
		}

		if (event instanceof InteractionProgressEvent) {
			InteractionProgressEvent ipe = (InteractionProgressEvent) event;
			updateInteractionPreset(ipe.getState(), ipe.getConfig());
		}
	}

	/**
	 * Always sends a ConfigPushState built from the state's config id and status. The config
	 * itself is sent only when the event carries one, so status-only events still update the
	 * push-status extension.
	 */
	private void updateInteractionPreset(InteractionState interactionState, InteractionConfig config) {
		ConfigPushState state = new ConfigPushState(interactionState.getInteractionConfigId(),
				interactionState.getStatus());
		presetsWidget.update(state);
		if (Objects.nonNull(config)) {
			presetsWidget.update(config);
		}
	}

	/**
	 * Used wherever user text goes into HTML labels, captions or notifications. Null stays null.
	 * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Spring supplies the two services and the metadata adapter; nothing is built here, because
	 * the UI is built on each enter.
	 */
	public MassConfigPushView(VaadinDeviceInteractionServiceImpl interactionService,
							  VaadinScheduleService scheduleService,
							  WidgetMetadataAdapter metadataAdapter) {
		this.interactionService = interactionService;
		this.scheduleService = scheduleService;
		this.metadataAdapter = metadataAdapter;
	}

	/**
	 * Inner class that holds everything the four layouts need. Each create call returns a new
	 * layout, and only the detailed layout is connected to the UI event bus.
	 */
	public class DeviceInteractionLayoutPresetFactory implements PresetsWidget.LayoutsBuilder<InteractionConfig> {
        private final EventBus.UIEventBus uiEventBus;
        private final BoundDevicesStorage boundDevicesStorage;
        private final EntityProviderFactory entityProviderFactory;
        private final InteractionDevicesBindingWidget.BindOp bindOp;
        private final InteractionDevicesBindingWidget.UnbindOp unbindOp;
        private final RunInteractionOp runInteractionOp;
        private final StopInteractionOp stopInteractionOp;
        private final SetInteractionTargetOp setInteractionTargetOp;
        private final CloneInteractionPresetOp cloneInteractionPresetOp;
        private final AnalyzeInteractionOutputGroupOp analyzeOutputGroupOp;
        private final RunInteractionOnOutputGroupOp runInteractionOnOutputGroupOp;
        private final int timezoneOffset;

        /**
         * The creation layout gets only the provider factory and the shared storage, because a new
         * preset has nothing to run, stop or bind on the server yet.
         */
        public PresetsWidget.CreationLayout<InteractionConfig> createCreationLayout() {
			return new DeviceInteractionCreation(entityProviderFactory, boundDevicesStorage);
		}

		/**
		 * Passes the operations and the timezone offset through; the static layout class keeps no
		 * reference to the enclosing view.
		 */
		public PresetsWidget.DetailedLayout<InteractionConfig> createDetailedLayout() {
			DeviceInteractionDetailed detailed =
					new DeviceInteractionDetailed(entityProviderFactory,
							bindOp, unbindOp, runInteractionOp, stopInteractionOp,
							setInteractionTargetOp, cloneInteractionPresetOp, analyzeOutputGroupOp,
                            runInteractionOnOutputGroupOp, timezoneOffset);
			// Each detailed layout subscribes to the UI event bus while attached so browser resize
			// events reach its onEvent. A resize missed while detached is caught up on attach.
			detailed.addAttachListener(event -> {
				uiEventBus.subscribe(detailed);
				detailed.updateLayoutsByCurrentPageDimens(detailed.getUI().getPage().getBrowserWindowWidth(),
						detailed.getUI().getPage().getBrowserWindowHeight());
			});
			detailed.addDetachListener(event -> uiEventBus.unsubscribe(detailed));
			return detailed;
		}

		public PresetsWidget.PreviewLayout<InteractionConfig> createPreviewLayout() {
			return new DeviceInteractionPreview(entityProviderFactory, timezoneOffset);
		}

		public PresetsWidget.HomeLayout<InteractionConfig> createHomeLayout() {
			return new DeviceInteractionsHomeLayout();
		}

		public DeviceInteractionLayoutPresetFactory(EventBus.UIEventBus uiEventBus,
													BoundDevicesStorage boundDevicesStorage,
													EntityProviderFactory entityProviderFactory,
													InteractionDevicesBindingWidget.BindOp bindOp,
													InteractionDevicesBindingWidget.UnbindOp unbindOp,
													RunInteractionOp runInteractionOp,
													StopInteractionOp stopInteractionOp,
													SetInteractionTargetOp setInteractionTargetOp,
													CloneInteractionPresetOp cloneInteractionPresetOp,
													AnalyzeInteractionOutputGroupOp analyzeOutputGroupOp,
													RunInteractionOnOutputGroupOp runInteractionOnOutputGroupOp,
                                                    int timezoneOffset) {
			this.uiEventBus = uiEventBus;
			this.boundDevicesStorage = boundDevicesStorage;
			this.entityProviderFactory = entityProviderFactory;
			this.bindOp = bindOp;
			this.unbindOp = unbindOp;
			this.runInteractionOp = runInteractionOp;
			this.stopInteractionOp = stopInteractionOp;
			this.setInteractionTargetOp = setInteractionTargetOp;
			this.cloneInteractionPresetOp = cloneInteractionPresetOp;
			this.analyzeOutputGroupOp = analyzeOutputGroupOp;
			this.runInteractionOnOutputGroupOp = runInteractionOnOutputGroupOp;
			this.timezoneOffset = timezoneOffset;
		}
	}

	/**
	 * Compact card for one preset showing title, description, schedule, push status, bound-device
	 * count and last run. The bound-devices provider is created on first use from the entity this
	 * layout holds, and is then reused.
	 */
	public static class DeviceInteractionPreview extends PresetsWidget.PreviewLayout<InteractionConfig> {
        private final int timezoneOffset;

        private final EntityProviderFactory entityProviderFactory;
		private EntityProvider<Device> entityProvider;

		private MLabel titleLabel;
		private MLabel descriptionLabel;
		private MLabel footerLabel;
		private MLabel scheduleLabel;
		private MLabel pushStatusLabel;

		DeviceInteractionPreview(EntityProviderFactory entityProviderFactory, int timezoneOffset) {
			this.entityProviderFactory = entityProviderFactory;
			this.timezoneOffset = timezoneOffset;
		}

		@Override
		public String getName() {
			return getEntity().getName();
		}

		@Override
		public void build() {
			// Only creates empty labels and arranges them; refresh fills in their text.
			withFullWidth();
			withStyleName("config-push-preview");

			titleLabel = new MLabel().withContentMode(ContentMode.HTML)
					.withStyleName("white-space-break");
			descriptionLabel = new MLabel().withContentMode(ContentMode.HTML)
					.withStyleName("white-space-break");
			footerLabel = new MLabel().withContentMode(ContentMode.HTML)
					.withStyleName("white-space-break");
			scheduleLabel = new MLabel().withContentMode(ContentMode.HTML);
			// Starts as IDLE and stays so until refresh sees a ConfigPushState for this preset.
			pushStatusLabel = new MLabel("Push status: IDLE")
					.withContentMode(ContentMode.HTML)
					.withStyleName("white-space-break");

			add(new MCssLayout()
					.add(titleLabel)
					.add(descriptionLabel)
			);

			add(new MCssLayout()
					.withStyleName("footer")
					.add(scheduleLabel)
					.add(pushStatusLabel)
					.add(footerLabel)
			);
		}

		@Override
		public void refresh() {
			titleLabel.setValue("<h3>" + escapeHtml(getName()) + "</h3>");
			if (getEntity().getDescription() != null) {
				descriptionLabel.setValue(escapeHtml(getEntity().getDescription()));
			}
			// size(null) counts bound devices with no search text. The last run shows "never"
			// while getLastTimeExecution is null; otherwise it is formatted from epoch seconds
			// with the view's timezone offset.
			footerLabel.setValue("<span>Devices: " + getEntityProvider().size(null) + "</span><br/>" +
					"<span>Last ran: " +
					(getEntity().getLastTimeExecution() == null ? "never" : TimeUtils.epochSecondsToDateTimeString(getEntity().getLastTimeExecution(), timezoneOffset))
					+ "</span>");

			Schedule schedule = getEntity().getSchedule();
			// Three outcomes: "None" without a schedule, "Default" when a schedule is set and
			// getTrackDefaultSchedule is true, otherwise the schedule's escaped name.
			scheduleLabel.setValue("Schedule: " + (schedule != null ?
					(getEntity().getTrackDefaultSchedule() ? "Default" : escapeHtml(schedule.getName())) : "None"));

			// Status 0 shows IDLE and any other value shows RUNNING; extensions for other presets
			// are skipped by their accept check.
			getEntityExtensions().values().forEach(extension -> {
				if (extension.accept(getEntity()) && extension instanceof ConfigPushState) {
					ConfigPushState state = (ConfigPushState) extension;
					pushStatusLabel.setValue("Push status: " + (state.getPushStatus() == 0 ? "IDLE" : "RUNNING"));
				}
			});
		}

		private EntityProvider<Device> getEntityProvider() {
			if (entityProvider == null) {
				entityProvider = entityProviderFactory.getInteractionConfigBoundDevicesProvider(getEntity());
			}
			return entityProvider;
		}
	}

	/**
	 * Edit-and-run page for one saved preset. Its fields are bound to a copy of the entity, so the
	 * entity stays the saved baseline that isConfigurationModified compares against. state follows
	 * the last ConfigPushState seen. stateProcessor sets button visibility, enablement and
	 * read-only flags from role, state, validity and unsaved changes whenever apply is called:
	 * from refresh, from saveConfiguration and from every field listener.
	 */
	public static class DeviceInteractionDetailed extends PresetsWidget.DetailedLayout<InteractionConfig>
			implements EventBusListener<Page.BrowserWindowResizeEvent> {
		private static final long serialVersionUID = 8641442639973551286L;

		// push states
		private static final int NONE = 0;
		private static final int RUNNING = 1;

		private final EntityProviderFactory entityProviderFactory;
		private final InteractionDevicesBindingWidget.BindOp bindOp;
		private final InteractionDevicesBindingWidget.UnbindOp unbindOp;
        private final RunInteractionOp runInteractionOp;
        private final StopInteractionOp stopInteractionOp;
        private final SetInteractionTargetOp setInteractionTargetOp;
        private final CloneInteractionPresetOp cloneInteractionPresetOp;
        private final AnalyzeInteractionOutputGroupOp analyzeOutputGroupOp;
        private final RunInteractionOnOutputGroupOp runInteractionOnOutputGroupOp;
        private final int timezoneOffset;

		/**
		 * Both providers are created lazily from the entity and then kept. The bound one also
		 * gives the unrestricted device count that gates the run buttons.
		 */
		private NonRestrictionEntityProvider<Device> boundDevicesProvider;
		private EntityProvider<Device> notBoundDevicesProvider;

		private final MBeanFieldGroup<InteractionConfig> binder = new MBeanFieldGroup<>(InteractionConfig.class);

		private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

		/**
		 * Starts at NONE and changes only in refresh, when a ConfigPushState extension is present.
		 */
		private int state = NONE;

		/**
		 * True during refresh, so listeners fired by programmatic field changes skip
		 * stateProcessor.apply; refresh applies it once at the end.
		 */
		private boolean disabledChangeProcessing = false;

		private MTextField nameField;
		private MLabel pushStatusLabel, devicesCountLabel;

		private InteractionDevicesBindingWidget interactionDevicesBindingWidget;

		private MCssLayout resultsLayout;

		private GridWidget<OutputGroupBean> outputGroupGridWidget;
		private GridWidget<InteractedDevice> interactedDevicesGridWidget;
		private MTextArea outputArea;
		private MLabel resultsDateLabel;

		private NTextArea commandsArea;

		private MCheckBox shouldScheduleCheckBox;
		private ScheduleComboBox scheduleBox;

		@Override
		public void build() {
			pushStatusLabel = new MLabel()
					.withStyleName("white-space-break", "text-center")
					.withContent("<span><b>Status:<br/>IDLE</b></span>")
					.withContentMode(ContentMode.HTML)
					.withWidthUndefined();

			// Marked required, so an empty name makes the binder invalid, which disables Save and
			// both run buttons.
			nameField = new MTextField("Name")
					.withNullRepresentation("")
					.withRequired(true);
			nameField.setRequiredError("Config Push preset name is required");
			nameField.setMaxLength(32);

			MTextField descriptionField = new MTextField("Description")
					.withNullRepresentation("");
			descriptionField.setMaxLength(64);

			MCheckBox requiredEnableBox = new MCheckBox("Require \"enable\" (privileged-exec) mode")
					.withStyleName("white-space-break");

			MCheckBox requireConfigureBox = new MCheckBox("Require \"configure\" (configuration) mode")
					.withStyleName("white-space-break");

			devicesCountLabel = new MLabel("<span><b>Devices: 0</b></span>")
					.withContentMode(ContentMode.HTML);

			// Server-backed binding window: Bind and Unbind go through bindOp and unbindOp at
			// once, unlike the creation layout's in-memory window.
			interactionDevicesBindingWidget = new InteractionDevicesBindingWidget(
					getBoundDevicesProvider(),
					getNotBoundDevicesProvider(),
					bindOp,
					unbindOp
			);
			interactionDevicesBindingWidget.setInteractionConfig(getEntity());

			// The listener is set again on every click, replacing the earlier one. After each bind
			// or unbind it updates the device count label and re-evaluates the button states.
			MButton selectDevicesBtn = new MButton("Select devices").withListener(event -> {
				interactionDevicesBindingWidget.setSelectedDevicesListener(size -> {
					devicesCountLabel.setValue("<span><b>Devices: " + size + "</b></span>");
					onConfigurationModified();
				});
				UiUtils.showWindow(interactionDevicesBindingWidget, UI.getCurrent());
			});

			MHorizontalLayout devicesSelectionLayout = new MHorizontalLayout(selectDevicesBtn, devicesCountLabel);

			commandsArea = new NTextArea("Command(s):")
					.withRequired(true)
					.withHeight("200px");
			commandsArea.setRequiredError("Command(s) is/are required");

			scheduleBox = new ScheduleComboBox("");
			scheduleBox.setNullSelectionAllowed(false);

			shouldScheduleCheckBox = new MCheckBox("Schedule this push").withStyleName("white-space-break");
			// The schedule box's visibility follows the checkbox; setting the checkbox to true
			// just below fires this listener.
			shouldScheduleCheckBox.addValueChangeListener(event -> scheduleBox.setVisible((boolean) event.getProperty().getValue()));

			// Initial visibility: the box is hidden when the preset has no schedule; otherwise the
			// checkbox is ticked, which shows the box through the listener above.
			if (Objects.isNull(getEntity().getSchedule())) {
				scheduleBox.setVisible(false);
			} else {
				shouldScheduleCheckBox.setValue(true);
			}

			// Fields are bound here, but the data source is set in refresh, which binds a copy of
			// the entity.
			binder.bind(nameField, "name");
			binder.bind(descriptionField, "description");
			binder.bind(requiredEnableBox, "requireEnableMode");
			binder.bind(requireConfigureBox, "requireConfigureMode");
			binder.bind(commandsArea, "commands");
			binder.withEagerValidation();

			// Larger editor for the commands. OutputWindow.show copies edits there back into
			// commandsArea, and the callback re-evaluates the button states.
			OutputWindow commandsWindow = new OutputWindow(UI.getCurrent(), "Command(s)", (FieldEvents.TextChangeListener & Serializable) e -> onConfigurationModified());

			ConfirmDialogPopup deleteConfirmationPopup = new ConfirmDialogPopup();
			deleteConfirmationPopup.setTitle("Deleting Config Push preset");
			deleteConfirmationPopup.setYesButtonText("Delete");
			deleteConfirmationPopup.setNoButtonText("Cancel");
			// Yes removes this preset through the inherited remove and closes the popup; No only
			// closes it.
			deleteConfirmationPopup.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
				@Override
				public void onYesClick(ConfirmDialogPopup source) {
					remove(getEntity());
					source.close();
				}

				@Override
				public void onNoClick(ConfirmDialogPopup source) {
					source.close();
				}
			});

			MButton saveBtn = new FButton("Save").withListener(event -> saveConfiguration());
			MButton runBtn = new FButton("Run now").withListener(event -> runInteractionOp.run(getEntity()));
			MButton deleteBtn = new FButton("Delete").withListener(event -> {
				deleteConfirmationPopup.setDescription("<span>Are you sure you want to delete <b>" +
						escapeHtml(getEntity().getName()) + "</b>?</span>");
				deleteConfirmationPopup.show();
			});
			// The preset is run only if saving succeeded, so an invalid form or a rejected save
			// never starts a run.
			MButton saveAndRunBtn = new FButton("Save and run now").withListener(event -> {
				if (saveConfiguration()) {
					runInteractionOp.run(getEntity());
				}
			});
			MButton stopBtn = new FButton("Stop").withListener(event -> stopInteractionOp.stop(getEntity()));

			// Three blocks: status and name/description, options with device selection, schedule
			// and commands, then the control buttons. The confirmation popup is also added here so
			// that it sits in the component tree.
			add(new MCssLayout()
					.withStyleName("config-push-settings")
					.withFullWidth()
					.withResponsive(true)
					.add(new MCssLayout()
							.add(new MVerticalLayout().withWidth("170px")
									.add(pushStatusLabel)
							)
							.add(new MVerticalLayout().withMargin(true).withWidthUndefined()
									.add(nameField, descriptionField)
							)
					)
					.add(new MCssLayout()
							.add(new MVerticalLayout().withWidth("425px")
									.add(requiredEnableBox)
									.add(requireConfigureBox)
									.add(devicesSelectionLayout)
									.add(new MCssLayout()
											.withStyleName("push-schedule")
											.add(shouldScheduleCheckBox)
											.add(scheduleBox)
									)
							)
							.add(new MVerticalLayout().withWidthUndefined()
									.add(commandsArea)
									.add(new MVerticalLayout().withMargin(false)
											.add(new MButton("Expand command(s) window")
													.withIcon(FontAwesome.EXPAND)
													.withListener(event -> commandsWindow.show(commandsArea))
											)
									)
							)
					)
					.add(new MCssLayout()
							.withStyleName("controls")
							.add(saveBtn)
							.add(deleteConfirmationPopup)
							.add(deleteBtn)
							.add(runBtn)
							.add(saveAndRunBtn)
							.add(stopBtn)
					)
			);

			// One provider per detailed layout; the output group grid's selection listener
			// switches which group it serves.
			InteractedDevicesProvider interactedDevicesProvider = entityProviderFactory.getInteractedDevicesProvider();

			outputArea = new MTextArea();
			outputArea.setSizeFull();
			outputArea.setReadOnly(true);
			outputArea.setWordwrap(false);

			// Output groups of this preset, wrapped in OutputGroupBean so the grid has a name, a
			// device count and a placeholder property for the menu column.
			outputGroupGridWidget = new GridWidget<>(OutputGroupBean.class,
					new OutputGroupBeansProvider(entityProviderFactory.getInteractionOutputGroupsProvider(getEntity())));
			outputGroupGridWidget.addColumns(
					new ColumnSpec<>("name", "Group")
							.withExpandRatio(1),
					new ColumnSpec<>("devicesCount", "Devices"),
					new ColumnSpec<>("contextMenuPlaceholder", "", new ComponentRenderer(),
									new TypedPropertyValueGenerator<>(OutputGroupBean.class,
											Component.class, (TypedPropertyValueGenerator.ValueGenerator & Serializable) value -> {
										OutputGroupBean bean = (OutputGroupBean) value;

										MButton contextMenuTriggerBtn = new FButton()
												.withIcon(FontAwesome.ELLIPSIS_V)
												.withStyleName("context-menu-trigger");

										ContextMenu contextMenu = new ContextMenu(contextMenuTriggerBtn, true);

										contextMenuTriggerBtn
												.withListener(
														(Button.ClickListener & Serializable) event -> contextMenu.open(
																event.getClientX(),
																event.getClientY()
														)
												);

										// Each of the three menu items is enabled for every role
										// except READ_ONLY.
										MenuItem item = contextMenu.addItem("Rerun on these devices",
												(Menu.Command & Serializable) e -> runInteractionOnOutputGroupOp.run(bean.getInteractionOutputGroup()));
										item.setEnabled(getRole() != Role.READ_ONLY);

										// Analyses the group's devices first, and opens nothing if
										// the analysis returned null. Confirm makes the group's
										// devices this preset's target through
										// setInteractionTargetOp and closes the window; Cancel
										// only closes it.
										item = contextMenu.addItem("Set devices as push target", (Menu.Command & Serializable) e -> {
											OutputGroupDevicesAnalyse analyse =
													analyzeOutputGroupOp.analyze(bean.getInteractionOutputGroup());

											if (Objects.nonNull(analyse)) {
												FWindow window = new FWindow();
												window.setResizable(false);
												window.setCaptionAsHtml(true);
												window.setCaption("<b>Set interaction devices</b>");

												MVerticalLayout contentLayout = new MVerticalLayout();
												contentLayout.add(new MLabel()
														.withValue("<span>" +
																"This will change the devices that this preset pushes configuration to.<br>" +
																"Are you sure you want to do this?" +
																"</span>")
														.withContentMode(ContentMode.HTML));
												contentLayout.add(new MLabel()
														.withValue(formatOutputGroupDevicesAnalyse(analyse))
														.withContentMode(ContentMode.HTML));
												contentLayout.add(new MHorizontalLayout()
														.add(new FButton("Cancel").withListener(event -> window.close()))
														.add(new FButton("Confirm").withListener(event -> {
															setInteractionTargetOp.set(
																	getEntity(),
																	bean.getInteractionOutputGroup()
															);
															window.close();
														})), Alignment.MIDDLE_RIGHT);

												window.setContent(contentLayout);
												UiUtils.showWindow(window, getUI());
											}
										});
										item.setEnabled(getRole() != Role.READ_ONLY);

										// The clone name is generated from the current preset name
										// before the window opens. On Confirm, a non-null clone is
										// opened as a preset, and the window closes either way.
										item = contextMenu.addItem("Clone preset with these devices", (Menu.Command & Serializable) e -> {
											OutputGroupDevicesAnalyse analyse =
													analyzeOutputGroupOp.analyze(bean.getInteractionOutputGroup());
											if (Objects.nonNull(analyse)) {
												String cloneName = getCloneNameProducer().getCloneName(getEntity().getName());

												FWindow window = new FWindow();
												window.setResizable(false);
												window.setCaptionAsHtml(true);
												window.setCaption("<b>Clone preset with output group devices</b>");

												MVerticalLayout contentLayout = new MVerticalLayout();
												contentLayout.add(new MLabel()
														.withValue("<span>" +
																"This will clone this preset and set the selected devices<br>" +
																"as the configuration push target for the cloned preset.<br>" +
																"Are you sure you want to do this?" +
																"</span>")
														.withContentMode(ContentMode.HTML));
												contentLayout.add(new MLabel()
														.withValue(formatOutputGroupDevicesAnalyse(analyse))
														.withContentMode(ContentMode.HTML));
												contentLayout.add(new MHorizontalLayout()
														.add(new FButton("Cancel").withListener(event -> window.close()))
														.add(new FButton("Confirm").withListener(event -> {
															InteractionConfig interactionConfig = cloneInteractionPresetOp.cloneConfig(
																	getEntity(),
																	bean.getInteractionOutputGroup(),
																	cloneName
															);

															if (Objects.nonNull(interactionConfig)) {
																openPreset(interactionConfig);
															}

															window.close();
														})), Alignment.MIDDLE_RIGHT);

												window.setContent(contentLayout);
												UiUtils.showWindow(window, getUI());
											}
										});
										item.setEnabled(getRole() != Role.READ_ONLY);

										return contextMenuTriggerBtn;
									}))
							.withSortable(false)
							.withWidth(60.0)
			);

			outputGroupGridWidget.withSort("name", SortDirection.ASCENDING);
			// Single selection: the listener below reads only the first selected bean.
			outputGroupGridWidget.withSingleSelectionModel();
			outputGroupGridWidget.addTitle("<span>Output groups:</span>", true, true);
			outputGroupGridWidget.setWidth("100%");

			interactedDevicesGridWidget = new GridWidget<>(InteractedDevice.class, interactedDevicesProvider);
			interactedDevicesGridWidget.addColumns(
					new ColumnSpec<>("address", "Device"),
					new ColumnSpec<>("description", "Description")
			);
			interactedDevicesGridWidget.withSort("address", SortDirection.ASCENDING);
			interactedDevicesGridWidget.addTitle("<span>Devices in output group:</span>", true, true);
			interactedDevicesGridWidget.setWidth("100%");

			// An empty selection clears the device grid and the output. Otherwise the selected
			// group drives the device grid and its output fills the text area. The area is
			// writable only around setValue, since a read-only Vaadin field rejects value changes.
			outputGroupGridWidget.withSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
				outputArea.setReadOnly(false);
				if (event.getSelected().isEmpty()) {
					interactedDevicesProvider.setOutputGroup(null);
					interactedDevicesGridWidget.refreshRows();
					outputArea.setValue("");
					outputArea.setReadOnly(true);
					return;
				}

				InteractionOutputGroup outputGroup = ((OutputGroupBean) event.getSelected().iterator().next()).getInteractionOutputGroup();
				interactedDevicesProvider.setOutputGroup(outputGroup);
				interactedDevicesGridWidget.refreshRows();
				// A group with null output shows an empty area.
				outputArea.setValue(outputGroup.getOutput() == null ? "" : new String(outputGroup.getOutput()));
				outputArea.setReadOnly(true);
			});

			resultsDateLabel = new MLabel();

			add(resultsDateLabel);

			MButton expandButton = new MButton("Expand output window")
					.withIcon(FontAwesome.EXPAND)
					.withListener((Button.ClickListener & Serializable) event -> {
						// Opens a terminal-styled, read-only copy of the selected group's output,
						// captioned with the group name; nothing happens while the area is empty.
						if (!outputArea.isEmpty()) {
							InteractionOutputGroup group = (outputGroupGridWidget.getFirstSelectedEntity()).getInteractionOutputGroup();
							OutputWindow window = new OutputWindow(UI.getCurrent(),
									group.getName(),
									(FieldEvents.TextChangeListener & Serializable) e -> onConfigurationModified());
							window.invertColorScheme();
							window.show(outputArea.getValue());
						}
					});

			// Starts disabled; the value listener on outputArea enables it whenever output is
			// present.
			expandButton.setEnabled(false);

			outputArea.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
				expandButton.setEnabled(!outputArea.isEmpty());
			});

			// Three slots, each 33% wide at first; updateLayoutsByCurrentPageDimens then sets
			// their widths and heights from the window size.
			add(resultsLayout = new MCssLayout()
							.withFullHeight()
							.withFullWidth()
							.withResponsive(true)
							.withStyleName("results")
							.add(new MCssLayout()
									.withWidth("33%")
									.withFullHeight()
									.withStyleName("slot")
									.add(outputGroupGridWidget)
							)
							.add(new MCssLayout()
									.withWidth("33%")
									.withFullHeight()
									.withStyleName("slot")
									.add(interactedDevicesGridWidget)
							)
							.add(new MCssLayout()
									.withWidth("33%")
									.withFullHeight()
									.withStyleName("slot", "output")
									.add(new MVerticalLayout()
											.withFullHeight()
											.withFullWidth()
											.withMargin(false)
											.add(new MLabel("Output:"))
											.add(outputArea, 1.0F)
											.add(new MHorizontalLayout()
													.withFullWidth()
													.add(expandButton, Alignment.MIDDLE_RIGHT)
											)
									)
							)
					, 1.0F);

			withStyleName("config-push-detailed");

			// Sized here from the current page; after that, the attach listener and resize events
			// keep the sizes current.
			updateLayoutsByCurrentPageDimens(
					com.vaadin.server.Page.getCurrent().getBrowserWindowWidth(),
					com.vaadin.server.Page.getCurrent().getBrowserWindowHeight()
			);

			// These listeners are added after setup, so the setValue calls made during build do
			// not reach them.
			nameField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> onConfigurationModified());
			descriptionField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> onConfigurationModified());
			commandsArea.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> onConfigurationModified());
			requireConfigureBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationModified());
			requiredEnableBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationModified());
			scheduleBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationModified());
			shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationModified());

			// selectDevicesBtn is enabled for ADMINISTRATOR or OPERATOR while no push is running.
			stateProcessor.add(selectDevicesBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && state == NONE,
							selectDevicesBtn::setEnabled
					)
			);

			// Save is shown only while idle, and enabled only when the form differs from the
			// entity, passes validation and the role is ADMINISTRATOR or OPERATOR.
			stateProcessor.add(saveBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> state == NONE,
							saveBtn::withVisible
					),
					new ComponentStateProcessor.ConditionExecutor(
							() -> isConfigurationModified() && isConfigurationValid()
									&& (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR),
							saveBtn::setEnabled
					)
			);

			stateProcessor.add(deleteBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR,
							deleteBtn::setEnabled
					)
			);

			// While idle, exactly one of "Save and run now" and "Run now" is visible: the first
			// when there are unsaved changes, the second when there are none. Both need
			// ADMINISTRATOR or OPERATOR, at least one bound device counted without restrictions,
			// and a valid form. Example: with 0 bound devices both stay disabled.
			stateProcessor.add(saveAndRunBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> isConfigurationModified() && state == NONE,
							saveAndRunBtn::withVisible
					),
					new ComponentStateProcessor.ConditionExecutor(
							() -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR)
									&& getNonRestrictedBoundDevicesCount() > 0 && isConfigurationValid(),
							saveAndRunBtn::setEnabled
					)
			);

			stateProcessor.add(runBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> !isConfigurationModified() && state == NONE,
							runBtn::withVisible
					),
					new ComponentStateProcessor.ConditionExecutor(
							() -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR)
									&& getNonRestrictedBoundDevicesCount() > 0 && isConfigurationValid(),
							runBtn::setEnabled
					)
			);

			// Stop is visible only while the state is RUNNING.
			stateProcessor.add(stopBtn,
					new ComponentStateProcessor.ConditionExecutor(
							() -> state == RUNNING,
							stopBtn::withVisible
					),
					new ComponentStateProcessor.ConditionExecutor(
							() -> getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR,
							stopBtn::setEnabled
					)
			);

			// The schedule checkbox is read-only for roles other than ADMINISTRATOR and OPERATOR,
			// or whenever state is not NONE. The schedule box and the bound fields below are
			// read-only for READ_ONLY and NONE roles, or while RUNNING.
			stateProcessor.add(shouldScheduleCheckBox,
					new ComponentStateProcessor.ConditionExecutor(
							() -> (getRole() != Role.ADMINISTRATOR && getRole() != Role.OPERATOR)
									|| (state != NONE),
							shouldScheduleCheckBox::setReadOnly
					)
			);

			stateProcessor.add(scheduleBox,
					new ComponentStateProcessor.ConditionExecutor(
							() -> getRole() == Role.READ_ONLY
									|| getRole() == Role.NONE
									|| (state == RUNNING),
							scheduleBox::setReadOnly
					)
			);

			stateProcessor.add(binder,
					new ComponentStateProcessor.ConditionExecutor(
							() -> getRole() == Role.READ_ONLY
									|| getRole() == Role.NONE
									|| (state == RUNNING),
							binder::setReadOnly)
			);

			// Ticking the configure-mode box forces the enable-mode box on and locks it. Unticking
			// unlocks it but leaves it ticked. Nothing is done while the binder is read-only.
			stateProcessor.add(requiredEnableBox,
					new ComponentStateProcessor.ConditionExecutor(
							requireConfigureBox::getValue,
							result -> {
								if (!binder.isReadOnly()) {
									if (result) {
										requiredEnableBox.setValue(true);
										requiredEnableBox.setReadOnly(true);
									} else {
										requiredEnableBox.setReadOnly(false);
									}
								}
							}
					)
			);
		}

		/**
		 * Builds an HTML table. For 5 target devices and 2 no longer present, it has two rows:
		 * "New target devices : 5" and "Devices no longer in Dravevan : 2". The second row appears
		 * only when that count is above zero.
		 */
		private String formatOutputGroupDevicesAnalyse(OutputGroupDevicesAnalyse analyse) {
			StringBuilder builder = new StringBuilder();
			builder.append("<table>");

			builder.append("<tr>");
			builder.append("<td>");
			builder.append("New target devices");
			builder.append("</td>");

			builder.append("<td>");
			builder.append(" : ").append(analyse.getTargetDevices().size());
			builder.append("</td>");
			builder.append("</tr>");

			if (analyse.getNotFoundDevices().size() > 0) {
				builder.append("<tr>");
				builder.append("<td>");
				builder.append("Devices no longer in Dravevan");
				builder.append("</td>");

				builder.append("<td>");
				builder.append(" : ").append(analyse.getNotFoundDevices().size());
				builder.append("</td>");
				builder.append("</tr>");
			}

			builder.append("</table>");
			return builder.toString();
		}

		@Override
		public void refresh() {
			// Order matters. Change processing is paused and read-only is cleared first, because
			// read-only fields reject the values set below. The form is then pointed at a fresh
			// copy of the entity, and stateProcessor.apply at the end sets the read-only flags
			// again.
			disabledChangeProcessing = true;
			disableReadOnly();
			binder.clear();
			// Binding a copy keeps getEntity() unchanged as the saved baseline for
			// isConfigurationModified.
			binder.setItemDataSource(getEntity().copy());
			// Keeps required-field errors hidden for the freshly loaded values.
			binder.hideInitialEmpyFieldValidationErrors();
			interactionDevicesBindingWidget.setInteractionConfig(getEntity());
			devicesCountLabel.setValue("<span><b>Devices: " + getNonRestrictedBoundDevicesCount() + "</b></span>");
			updateResultsDate();

			// The checkbox is set from the entity; with a schedule, the box also selects it.
			if (Objects.isNull(getEntity().getSchedule())) {
				shouldScheduleCheckBox.setValue(false);
			} else {
				shouldScheduleCheckBox.setValue(true);
				scheduleBox.select(getEntity().getSchedule());
			}

			// Each ConfigPushState refreshes the output group grid, clears the output area and
			// updates state. The label is rewritten only when the state changes. Example: state
			// RUNNING and status 0 switches the label to IDLE, while status 1 when already RUNNING
			// leaves it alone.
			if (!getEntityExtensions().isEmpty()) {
				for (PresetsWidget.EntityExtension<InteractionConfig> entityExtension : getEntityExtensions().values()) {
					if (entityExtension instanceof ConfigPushState) {
						ConfigPushState configPushState = (ConfigPushState) entityExtension;
						outputGroupGridWidget.refreshRows();
						outputArea.setReadOnly(false);
						outputArea.clear();
						outputArea.setReadOnly(true);
						switch (configPushState.pushStatus) {
							case NONE:
								if (state != NONE) {
									state = NONE;
									pushStatusLabel.setValue("<span><b>Push status:<br/>IDLE</b></span>");
								}
								break;
							case RUNNING:
								if (state == NONE) {
									pushStatusLabel.setValue("<span><b>Push status:<br/>RUNNING</b></span>");
								}
								state = RUNNING;
								break;
							default:
								log.warn("Unhandled push state!");
						}
					} else if (entityExtension instanceof InteractionConfigSchedules) {
						// The schedules extension rebuilds the combo box items, preselecting the
						// entity's schedule and its default-tracking flag.
						InteractionConfigSchedules interactionConfigSchedules = (InteractionConfigSchedules) entityExtension;
						scheduleBox.removeAllItems();
						scheduleBox.setSchedules(
								interactionConfigSchedules.schedules,
								getEntity().getSchedule(),
								getEntity().getTrackDefaultSchedule()
						);
					}
				}
			}

			disabledChangeProcessing = false;
			stateProcessor.apply();
		}

		private void updateResultsDate() {
			// Shows "never" while the preset has no last execution time.
			resultsDateLabel.setValue("Last run: " + (getEntity().getLastTimeExecution() == null ? "never" :
					TimeUtils.epochSecondsToDateTimeString(getEntity().getLastTimeExecution(), timezoneOffset)));
		}

		/**
		 * Bound devices counted without access restrictions; feeds the Devices label and the
		 * run-button conditions.
		 */
		private int getNonRestrictedBoundDevicesCount() {
			return getBoundDevicesProvider().sizeWithoutRestrictions();
		}

		private NonRestrictionEntityProvider<Device> getBoundDevicesProvider() {
			if (boundDevicesProvider == null) {
				boundDevicesProvider = entityProviderFactory.getInteractionConfigBoundDevicesProvider(getEntity());
			}
			return boundDevicesProvider;
		}

		private EntityProvider<Device> getNotBoundDevicesProvider() {
			if (notBoundDevicesProvider == null) {
				notBoundDevicesProvider = entityProviderFactory.getInteractionConfigNotBoundDevicesProvider(getEntity());
			}
			return notBoundDevicesProvider;
		}

		/**
		 * Saves a finalized copy, so the bean bound to the fields is left untouched by
		 * finalizeConfiguration. An invalid form only reveals its errors. Returns whether save
		 * reported success, and re-evaluates the buttons after a success.
		 */
		private boolean saveConfiguration() {
			if (isConfigurationValid()) {
				InteractionConfig config = binder.getItemDataSource().getBean().copy();
				finalizeConfiguration(config);
				if (save(config)) {
					stateProcessor.apply();
					return true;
				}
			} else {
				UiUtils.makeValidationErrorsVisible(binder);
			}
			return false;
		}

		/**
		 * Applies the values that are not bound to fields. When the checkbox is ticked, the
		 * schedule and tracking flag come from the combo box; otherwise both become null. An empty
		 * description becomes null.
		 */
		private void finalizeConfiguration(InteractionConfig config) {
			if (shouldScheduleCheckBox.getValue()) {
				Tuple<Schedule, Boolean> selected = scheduleBox.getSelected();
				config.setSchedule(selected.getX());
				config.setTrackDefaultSchedule(selected.getY());
			} else {
				config.setSchedule(null);
				config.setTrackDefaultSchedule(null);
			}

			if (config.getDescription() != null && config.getDescription().isEmpty()) {
				config.setDescription(null);
			}
		}

		/**
		 * Every field listener ends here; it is ignored while refresh is running.
		 */
		private void onConfigurationModified() {
			if (!disabledChangeProcessing) {
				stateProcessor.apply();
			}
		}

		/**
		 * Clears read-only on the fields that refresh writes to; stateProcessor.apply sets it
		 * again where needed.
		 */
		private void disableReadOnly() {
			shouldScheduleCheckBox.setReadOnly(false);
			scheduleBox.setReadOnly(false);
			binder.setReadOnly(false);
		}

		private boolean isConfigurationValid() {
			return binder.isValid();
		}

		/**
		 * Compares a finalized copy of the form with the entity field by field and returns at the
		 * first difference. Example: an empty description string becomes null before the
		 * comparison, so it matches a preset whose description is null.
		 */
		private boolean isConfigurationModified() {
			InteractionConfig workingCopy = binder.getItemDataSource().getBean().copy();
			finalizeConfiguration(workingCopy);
			if (!Objects.equals(workingCopy.getName(), getEntity().getName())) {
				return true;
			}
			if (!Objects.equals(workingCopy.getDescription(), getEntity().getDescription())) {
				return true;
			}
			if (workingCopy.isRequireConfigureMode() != getEntity().isRequireConfigureMode()) {
				return true;
			}
			if (workingCopy.isRequireEnableMode() != getEntity().isRequireEnableMode()) {
				return true;
			}
			if (!Objects.equals(workingCopy.getCommands(), getEntity().getCommands())) {
				return true;
			}

			// A schedule counts as changed when only one side has one, or when both have one and
			// equals reports them different.
			if ((workingCopy.getSchedule() != null && getEntity().getSchedule() == null)
					|| (workingCopy.getSchedule() == null && getEntity().getSchedule() != null)) {
				return true;
			}

			if (workingCopy.getSchedule() != null && getEntity().getSchedule() != null
					&& !workingCopy.getSchedule().equals(getEntity().getSchedule())) {
				return true;
			}

			if (workingCopy.getTrackDefaultSchedule() != getEntity().getTrackDefaultSchedule()) {
				return true;
			}
			return false;
		}

		@Override
		public void onTabLeft() {
			super.onTabLeft();
			if (interactionDevicesBindingWidget != null) {
				interactionDevicesBindingWidget.close();
			}
			// Writes the schedule choice into the edited copy, not the entity itself, so the entity
			// keeps its saved schedule until a save.
			finalizeConfiguration(binder.getItemDataSource().getBean());
		}

		/**
		 * Height and width are decided separately. Height: at least 1200 by 850 fills the page;
		 * otherwise the grid bodies get 400px and the output area 360px. Width: above 1200, the
		 * three slots sit side by side at 33.3%; above 800, the two grids share 50% each with
		 * output below at 100%; otherwise each slot takes 100%. Example: 1200 by 900 fills the
		 * height but uses the 50% widths, since 1200 is not above 1200.
		 */
		private void updateLayoutsByCurrentPageDimens(int width, int height) {
			if (width >= 1200 && height >= 850) {
				setSizeFull();
				resultsLayout.withFullHeight();
				interactedDevicesGridWidget.setFullHeight();
				outputGroupGridWidget.setFullHeight();
				outputArea.setHeight("100%");
			} else {
				setHeightUndefined();
				resultsLayout.withHeightUndefined();
				interactedDevicesGridWidget.setBodyHeight(400.0F, Sizeable.Unit.PIXELS);
				outputGroupGridWidget.setBodyHeight(400.0F, Sizeable.Unit.PIXELS);
				outputArea.setHeight("360px");
			}

			if (width > 1200) {
				// Each grid's parent is its slot layout; outputArea's slot is two levels up, above
				// the inner vertical layout.
				outputGroupGridWidget.getParent().setWidth("33.3%");
				outputGroupGridWidget.getParent().addStyleName("padding-right");
				interactedDevicesGridWidget.getParent().setWidth("33.3%");
				interactedDevicesGridWidget.getParent().addStyleName("padding-left");
				interactedDevicesGridWidget.getParent().addStyleName("padding-right");
				outputArea.getParent().getParent().setWidth("33.3%");
				outputArea.getParent().getParent().addStyleName("padding-left");
			} else if (width > 800) {
				outputGroupGridWidget.getParent().setWidth("50%");
				interactedDevicesGridWidget.getParent().setWidth("50%");
				interactedDevicesGridWidget.getParent().removeStyleName("padding-right");
				outputArea.getParent().getParent().setWidth("100%");
				outputArea.getParent().getParent().removeStyleName("padding-left");
			} else {
				outputGroupGridWidget.getParent().setWidth("100%");
				outputGroupGridWidget.getParent().removeStyleName("padding-left");
				outputGroupGridWidget.getParent().removeStyleName("padding-right");
				interactedDevicesGridWidget.getParent().setWidth("100%");
				interactedDevicesGridWidget.getParent().removeStyleName("padding-right");
				interactedDevicesGridWidget.getParent().removeStyleName("padding-left");
				outputArea.getParent().getParent().setWidth("100%");
				outputArea.getParent().getParent().removeStyleName("padding-left");
			}
		}

		/**
		 * Receives browser resize events while this layout is subscribed, which happens between
		 * attach and detach.
		 */
		public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
			updateLayoutsByCurrentPageDimens(event.getPayload().getWidth(),
					event.getPayload().getHeight());
		}

		public DeviceInteractionDetailed(EntityProviderFactory entityProviderFactory,
										 InteractionDevicesBindingWidget.BindOp bindOp,
										 InteractionDevicesBindingWidget.UnbindOp unbindOp,
										 RunInteractionOp runInteractionOp,
										 StopInteractionOp stopInteractionOp,
										 SetInteractionTargetOp setInteractionTargetOp,
										 CloneInteractionPresetOp cloneInteractionPresetOp,
										 AnalyzeInteractionOutputGroupOp analyzeOutputGroupOp,
										 RunInteractionOnOutputGroupOp runInteractionOnOutputGroupOp,
                                         int timezoneOffset) {
			this.entityProviderFactory = entityProviderFactory;
			this.bindOp = bindOp;
			this.unbindOp = unbindOp;
			this.runInteractionOp = runInteractionOp;
			this.stopInteractionOp = stopInteractionOp;
			this.setInteractionTargetOp = setInteractionTargetOp;
			this.cloneInteractionPresetOp = cloneInteractionPresetOp;
			this.analyzeOutputGroupOp = analyzeOutputGroupOp;
			this.runInteractionOnOutputGroupOp = runInteractionOnOutputGroupOp;
			this.timezoneOffset = timezoneOffset;
		}

		/**
		 * Grid row for one output group. The grid reads name, devicesCount and
		 * contextMenuPlaceholder as bean properties. The first two are copied from the group when
		 * the bean is made, and the placeholder exists only so that the menu column has a property
		 * to generate from.
		 */
		public class OutputGroupBean {
			private final InteractionOutputGroup interactionOutputGroup;

			private String name;
			private int devicesCount;
			private String contextMenuPlaceholder;

			private OutputGroupBean(InteractionOutputGroup interactionOutputGroup) {
				this.interactionOutputGroup = interactionOutputGroup;
				this.name = interactionOutputGroup.getName();
				this.devicesCount = interactionOutputGroup.getDevicesCount();
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setDevicesCount(int devicesCount) {
				this.devicesCount = devicesCount;
			}

			public void setContextMenuPlaceholder(String contextMenuPlaceholder) {
				this.contextMenuPlaceholder = contextMenuPlaceholder;
			}

			public InteractionOutputGroup getInteractionOutputGroup() {
				return interactionOutputGroup;
			}

			public String getName() {
				return name;
			}

			public int getDevicesCount() {
				return devicesCount;
			}

			public String getContextMenuPlaceholder() {
				return contextMenuPlaceholder;
			}
		}

		/**
		 * Wraps each page of groups in new beans; size passes through unchanged, so counts and
		 * paging match the wrapped provider.
		 */
		private class OutputGroupBeansProvider implements EntityProvider<OutputGroupBean> {
			private final EntityProvider<InteractionOutputGroup> entityProvider;

			@Override
			public List<OutputGroupBean> getEntities(String searchText, Pageable pageable) {
				List<InteractionOutputGroup> interactionOutputGroups = entityProvider.getEntities(searchText, pageable);
				List<OutputGroupBean> beans = new ArrayList<>(interactionOutputGroups.size());
				interactionOutputGroups.forEach(interactionOutputGroup ->
						beans.add(new OutputGroupBean(interactionOutputGroup)));
				return beans;
			}

			@Override
			public int size(String searchText) {
				return entityProvider.size(searchText);
			}

			public OutputGroupBeansProvider(EntityProvider<InteractionOutputGroup> entityProvider) {
				this.entityProvider = entityProvider;
			}
		}
	}

	/**
	 * Form for a preset that does not exist yet. Unlike the detailed layout, the binder is bound
	 * to the entity itself, and devices are collected in the shared BoundDevicesStorage rather
	 * than bound through the service; createOp binds them after the preset has been created.
	 */
	public static class DeviceInteractionCreation extends PresetsWidget.CreationLayout<InteractionConfig> {
		private final MBeanFieldGroup<InteractionConfig> binder = new MBeanFieldGroup<>(InteractionConfig.class);

		private final EntityProviderFactory entityProviderFactory;
		private final BoundDevicesStorage boundDevicesStorage;

		private MTextField nameField;
		private NTextArea commandsArea;
		private MLabel devicesCountLabel;
		private InteractionDevicesBindingWidget interactionDevicesBindingWidget;
		private ScheduleComboBox scheduleBox;
		private MCheckBox shouldScheduleCheckBox;

		@Override
		public void build() {
			// Cleared first, so a repeated build does not add the form twice.
			removeAllComponents();

			nameField = new MTextField("Name")
					.withNullRepresentation("")
					.withRequired(true);
			nameField.setRequiredError("Config Push preset name is required");
			nameField.setMaxLength(32);

			MTextField descriptionField = new MTextField("Description")
					.withNullRepresentation("");
			descriptionField.setMaxLength(64);

			commandsArea = new NTextArea("Command(s):")
					.withRequired(true)
					.withHeight("200px");
			commandsArea.setRequiredError("Command(s) is/are required");

			MCheckBox requiredEnableBox = new MCheckBox("Require \"enable\" (privileged-exec) mode")
					.withStyleName("white-space-break");

			MCheckBox requireConfigureBox = new MCheckBox("Require \"configure\" (configuration) mode")
					.withStyleName("white-space-break");

			devicesCountLabel = new MLabel("<span><b>Devices: 0</b></span>")
					.withContentMode(ContentMode.HTML);

			// In-memory binding window: Bind and Unbind only change boundDevicesStorage and the
			// provider's exclusions, with no service call.
			interactionDevicesBindingWidget = new InteractionDevicesBindingWidget(
					entityProviderFactory.getDevicesProvider(),
					boundDevicesStorage
			);

			interactionDevicesBindingWidget.setSelectedDevicesListener(size -> {
				devicesCountLabel.setValue("<span><b>Devices: " + size + "</b></span>");
			});

			MButton selectDevicesBtn = new MButton("Select devices")
					.withListener(event -> UiUtils
							.showWindow(interactionDevicesBindingWidget, getUI())
					);

			MHorizontalLayout devicesSelectionLayout = new MHorizontalLayout(selectDevicesBtn, devicesCountLabel);

			scheduleBox = new ScheduleComboBox("");
			scheduleBox.setNullSelectionAllowed(false);

			shouldScheduleCheckBox = new MCheckBox("Schedule this push").withStyleName("white-space-break");
			shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> scheduleBox.setVisible((boolean) event.getProperty().getValue()));

			if (Objects.isNull(getEntity().getSchedule())) {
				scheduleBox.setVisible(false);
			} else {
				shouldScheduleCheckBox.setValue(true);
			}

			binder.bind(nameField, "name");
			binder.bind(descriptionField, "description");
			binder.bind(requiredEnableBox, "requireEnableMode");
			binder.bind(requireConfigureBox, "requireConfigureMode");
			binder.bind(commandsArea, "commands");

			// The entity itself is the data source here, so field edits are written straight into
			// it.
			binder.setItemDataSource(getEntity());
			binder.hideInitialEmpyFieldValidationErrors();
			binder.withEagerValidation();

			// No text-change callback is given, because this form has no button states to
			// re-evaluate.
			OutputWindow commandsWindow = new OutputWindow(UI.getCurrent(), "Command(s)", null);

			// Save is always shown and enabled; validation happens inside saveConfiguration.
			MButton saveBtn = new FButton("Save").withListener(event -> saveConfiguration());

			add(new MVerticalLayout().withMargin(new MarginInfo(false, true))
					.add(new MLabel()
							.withContent("<h2>New Config Push preset</h2>")
							.withContentMode(ContentMode.HTML)
					));

			add(new MCssLayout()
					.withStyleName("config-push-settings")
					.withFullWidth()
					.withResponsive(true)
					.add(new MCssLayout()
							.add(new MVerticalLayout().withMargin(true).withWidth("425px")
									.add(nameField, descriptionField)
							)
					)
					.add(new MCssLayout()
							.add(new MVerticalLayout().withWidth("425px")
									.add(requiredEnableBox)
									.add(requireConfigureBox)
									.add(devicesSelectionLayout)
									.add(new MCssLayout()
											.withStyleName("push-schedule")
											.add(shouldScheduleCheckBox)
											.add(scheduleBox)
									)
							)
							.add(new MVerticalLayout().withWidth("425px")
									.add(commandsArea)
									.add(new MVerticalLayout().withMargin(false)
											.add(new MButton("Expand command(s) window")
													.withIcon(FontAwesome.EXPAND)
													.withListener(event -> commandsWindow.show(commandsArea))
											)
									)
							)
					)
					.add(new MCssLayout()
							.withStyleName("controls")
							.add(saveBtn)
					)
			);

			withStyleName("config-push-detailed");
			withStyleName("creation");
		}

		@Override
		public void refresh() {
			// Only InteractionConfigSchedules extensions are read; all other extensions are
			// ignored.
			for (PresetsWidget.EntityExtension<InteractionConfig> entityExtension : getEntityExtensions().values()) {
				if (entityExtension instanceof InteractionConfigSchedules) {
					InteractionConfigSchedules interactionConfigSchedules = (InteractionConfigSchedules) entityExtension;
					scheduleBox.removeAllItems();
					scheduleBox.setSchedules(
							interactionConfigSchedules.schedules,
							getEntity().getSchedule(),
							getEntity().getTrackDefaultSchedule()
					);
				}
			}
		}

		/**
		 * Passes a finalized copy to save and returns its result; an invalid form only reveals its
		 * errors.
		 */
		private boolean saveConfiguration() {
			if (isConfigurationValid()) {
				InteractionConfig config = binder.getItemDataSource().getBean().copy();
				finalizeConfiguration(config);
				return save(config);
			} else {
				UiUtils.makeValidationErrorsVisible(binder);
			}
			return false;
		}

		/**
		 * Same rules as the detailed layout's finalizeConfiguration.
		 */
		private void finalizeConfiguration(InteractionConfig config) {
			if (shouldScheduleCheckBox.getValue()) {
				Tuple<Schedule, Boolean> selected = scheduleBox.getSelected();
				config.setSchedule(selected.getX());
				config.setTrackDefaultSchedule(selected.getY());
			} else {
				config.setSchedule(null);
				config.setTrackDefaultSchedule(null);
			}

			if (config.getDescription() != null && config.getDescription().isEmpty()) {
				config.setDescription(null);
			}
		}

		private boolean isConfigurationValid() {
			return binder.isValid();
		}

		@Override
		protected void onTabClosed() {
			super.onTabClosed();
			// Discards devices picked for an abandoned new preset, so they are not bound to the
			// next preset created.
			boundDevicesStorage.clear();
		}

		@Override
		protected void onTabLeft() {
			super.onTabLeft();
			interactionDevicesBindingWidget.close();
			// Writes the current schedule choice into the entity, which is this binder's data
			// source, so the entity holds that choice while another tab is shown.
			finalizeConfiguration(getEntity());
		}

		public DeviceInteractionCreation(EntityProviderFactory entityProviderFactory, BoundDevicesStorage boundDevicesStorage) {
			this.entityProviderFactory = entityProviderFactory;
			this.boundDevicesStorage = boundDevicesStorage;
		}
	}

	/**
	 * Extension carrying the group's schedules; accept and isCommon both return true, so it
	 * applies to every preset. Both editing layouts rebuild their schedule combo box from it in
	 * refresh.
	 */
	private class InteractionConfigSchedules implements PresetsWidget.EntityExtension<InteractionConfig> {
		private final Set<Schedule> schedules;

		@Override
		public boolean accept(InteractionConfig entity) {
			return true;
		}

		@Override
		public boolean isCommon() {
			return true;
		}

		public InteractionConfigSchedules(Set<Schedule> schedules) {
			this.schedules = schedules;
		}
	}

	/**
	 * Fixed HTML texts for the home tab: a title, a description and the caption above the preset
	 * list.
	 */
	public static class DeviceInteractionsHomeLayout
			extends PresetsWidget.HomeLayout<InteractionConfig> {

		@Override
		public String getTitle() {
			return "<h1>Welcome to the Config Push home page</h1>";
		}

		@Override
		public String getDesc() {
			return "<span>Config Push in Dravevan can be useful in two ways:</span><br>" +
					"<span>- sending a configuration command to reconfigure many devices easily</span><br/>" +
					"<span>- comparing the command output from many devices to each other</span>" +
					"<br><br/>" +
					"<span>This allows you to automate many configuration tasks around your network.</span><br/>" +
					"<br/>" +
					"<span>You currently have no Config Push presets.</span><br/>" +
					"<span>Here is how Config Push presets work.</span><br/>" +
					"<br/>" +
					"<span>To get started, you need to create a Config Push preset.</span><br/>" +
					"<span>Click the \"Add preset\" button to create one.</span><br/>" +
					"<br/>" +
					"<span>After you create a preset, you can save it, and then execute it at any time.</span><br/>" +
					"<span>Dravevan will automatically group device output into logical groups.</span><br/>" +
					"<br/>" +
					"<span>You can use this to compare the command output between devices.</span><br/>" +
					"<span>This makes it easy to spot errors when you push configuration to devices.</span>";
		}

		@Override
		protected String getPresetsCaption() {
			return "Here are your Config Push presets:";
		}
	}

	/**
	 * Pop-up text area used in two ways: show(NTextArea) edits a form field in a larger window and
	 * keeps both areas in step, and show(String) displays read-only text.
	 */
	private static class OutputWindow extends FWindow {
		private final UI ui;
		private final NTextArea textArea;

		private FieldEvents.TextChangeListener textChangeListener;
		private FieldEvents.TextChangeListener windowAreaListener;
		private FieldEvents.TextChangeListener parentAreaListener;
		private NTextArea parentArea;

		OutputWindow(UI ui, String groupName, FieldEvents.TextChangeListener textChangeListener) {
			this.ui = ui;
			this.textChangeListener = textChangeListener;
			// groupName is escaped because the caption is rendered as HTML.
			setCaption("<span style=\"font-size:15pt; font-weight:bold;\">" + escapeHtml(groupName) + "</span>");
			setCaptionAsHtml(true);

			setWidth("40%");
			setHeight("40%");

			textArea = new NTextArea();
			textArea.setSizeFull();
			textArea.setWordwrap(false);
			textArea.setEagerValidation(true);

			setContent(new MVerticalLayout()
					.withSpacing(false)
					.withMargin(true)
					.withFullHeight()
					.add(textArea)
			);
		}

		void invertColorScheme() {
			textArea.setStyleName("terminal");
		}

		/**
		 * Listeners from an earlier show are removed first, so reopening the window does not stack
		 * handlers. Window edits are copied into the parent area and passed to textChangeListener
		 * if one is set; parent edits are copied into the window.
		 */
		void show(NTextArea parentTextArea) {
			textArea.setValue(parentTextArea.getValue());
			if (Objects.nonNull(parentArea)) {
				textArea.removeTextChangeListener(windowAreaListener);
				parentArea.removeTextChangeListener(parentAreaListener);
			}
			parentArea = parentTextArea;
			textArea.addTextChangeListener(windowAreaListener = (FieldEvents.TextChangeListener & Serializable) e -> {
				parentTextArea.setValue(e.getText());
				if (Objects.nonNull(textChangeListener)) {
					textChangeListener.textChange(e);
				}
			});
			parentTextArea.addTextChangeListener(
					parentAreaListener = (FieldEvents.TextChangeListener & Serializable) e -> textArea.setValue(e.getText())
			);
			UiUtils.showWindow(this, ui);
		}

		void show(String output) {
			// The area is made writable only to replace its text, then locked again.
			textArea.setReadOnly(false);
			textArea.clear();
			textArea.setValue(output);
			textArea.setReadOnly(true);
			UiUtils.showWindow(this, ui);
		}
	}

	/**
	 * Window with two tabs, bound and not-bound devices, each with a multi-select grid and a Bind
	 * or Unbind header button. One constructor keeps choices in memory for a new preset; the other
	 * applies them at once through BindOp and UnbindOp for a saved preset. After each change,
	 * selectedDevicesListener, if set, receives the new bound-device count.
	 */
	private static class InteractionDevicesBindingWidget extends FWindow {
		private InteractionConfig interactionConfig;
		private SelectedDevicesListener selectedDevicesListener;

		private InteractionDevicesBindingWidget(DevicesProvider devicesProvider, BoundDevicesStorage storage) {
			setCaptionAsHtml(true);
			setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Devices binding</span>");

			InMemoryGridWidget<Device> boundDevicesGrid = new InMemoryGridWidget<>(Device.class);
			boundDevicesGrid.addColumns(
					new ColumnSpec<>("address", "Address"),
					new ColumnSpec<>("description", "Description").withMaxWidth(300.0),
					new ColumnSpec<>("vendor", "Vendor"),
					new ColumnSpec<>("type", "Type"),
					new ColumnSpec<>("model", "Model")
			);
			boundDevicesGrid.addSearchField("address", "vendor", "type", "model");
			boundDevicesGrid.withMultiSelectionModel();
			// Removes the devices from the storage and from the provider's exclusions, so they
			// appear again among the not-bound devices, then drops their rows. Example: a storage
			// of 3 with 1 unbound reports 2.
			boundDevicesGrid.addHeaderComponent(new FButton("Unbind").withListener(event -> {
				Collection<Device> selected = boundDevicesGrid.getSelectedEntities();
				storage.removeAll(selected);
				devicesProvider.removeExceptDevices(selected);
				boundDevicesGrid.removeEntities(selected);
				if (Objects.nonNull(selectedDevicesListener)) {
					selectedDevicesListener.onNewSelectedDevices(storage.size());
				}
			}), DefinedConditions.SELECTION_POSITIVE);
			// Shows the devices already in the storage when the window is built.
			boundDevicesGrid.addEntities(storage);

			GridWidget<Device> notBoundDevicesGrid = new GridWidget<>(Device.class, devicesProvider);
			notBoundDevicesGrid.addColumns(
					new ColumnSpec<>("address", "Address"),
					new ColumnSpec<>("description", "Description").withMaxWidth(300.0),
					new ColumnSpec<>("vendor", "Vendor"),
					new ColumnSpec<>("type", "Type"),
					new ColumnSpec<>("model", "Model")
			);
			notBoundDevicesGrid.withMultiSelectionModel();
			notBoundDevicesGrid.addSearchField();
			// Adds the devices to the storage and to the exclusions, so the not-bound grid,
			// refreshed here, no longer lists them. Example: a storage of 1 plus 2 bound reports
			// 3.
			notBoundDevicesGrid.addHeaderComponent(new FButton("Bind").withListener(event -> {
				Collection<Device> selected = notBoundDevicesGrid.getSelectedEntities();
				storage.addAll(selected);
				devicesProvider.addExceptDevices(selected);
				boundDevicesGrid.addEntities(selected);
				notBoundDevicesGrid.refreshRows();
				if (selectedDevicesListener != null) {
					selectedDevicesListener.onNewSelectedDevices(storage.size());
				}
			}), DefinedConditions.SELECTION_POSITIVE);

			finishBuild(boundDevicesGrid, notBoundDevicesGrid);
		}

		/**
		 * No caption is set here; setInteractionConfig sets it, and build and refresh call it
		 * before the window is used. Bind and Unbind pass interactionConfig to the operations.
		 */
		private InteractionDevicesBindingWidget(NonRestrictionEntityProvider<Device> boundDevicesProvider,
												EntityProvider<Device> notBoundDevicesProvider,
												BindOp bindOp,
												UnbindOp unbindOp) {
			setCaptionAsHtml(true);

			GridWidget<Device> boundDevicesGrid = new GridWidget<>(Device.class, boundDevicesProvider);
			boundDevicesGrid.addColumns(
					new ColumnSpec<>("address", "Address"),
					new ColumnSpec<>("description", "Description").withMaxWidth(300.0),
					new ColumnSpec<>("vendor", "Vendor"),
					new ColumnSpec<>("type", "Type"),
					new ColumnSpec<>("model", "Model")
			);
			boundDevicesGrid.withMultiSelectionModel();
			boundDevicesGrid.addSearchField();
			boundDevicesGrid.addHeaderComponent(new FButton("Unbind").withListener(event -> {
				// The count reported after a change comes from sizeWithoutRestrictions, not from
				// the grid's rows.
				unbindOp.unbind(boundDevicesGrid.getSelectedEntities(), interactionConfig);
				boundDevicesGrid.refreshRows();
				if (Objects.nonNull(selectedDevicesListener)) {
					selectedDevicesListener.onNewSelectedDevices(boundDevicesProvider.sizeWithoutRestrictions());
				}
			}), DefinedConditions.SELECTION_POSITIVE);

			GridWidget<Device> notBoundDevicesGrid = new GridWidget<>(Device.class, notBoundDevicesProvider);
			notBoundDevicesGrid.addColumns(
					new ColumnSpec<>("address", "Address"),
					new ColumnSpec<>("description", "Description").withMaxWidth(300.0),
					new ColumnSpec<>("vendor", "Vendor"),
					new ColumnSpec<>("type", "Type"),
					new ColumnSpec<>("model", "Model")
			);
			notBoundDevicesGrid.withMultiSelectionModel();
			notBoundDevicesGrid.addSearchField();
			notBoundDevicesGrid.addHeaderComponent(new FButton("Bind").withListener(event -> {
				bindOp.bind(notBoundDevicesGrid.getSelectedEntities(), interactionConfig);
				notBoundDevicesGrid.refreshRows();
				if (Objects.nonNull(selectedDevicesListener)) {
					selectedDevicesListener.onNewSelectedDevices(boundDevicesProvider.sizeWithoutRestrictions());
				}
			}), DefinedConditions.SELECTION_POSITIVE);

			finishBuild(boundDevicesGrid, notBoundDevicesGrid);
		}

		void setInteractionConfig(InteractionConfig config) {
			// Also re-captions the window with the escaped preset name; refresh calls this so the
			// window follows the current entity.
			interactionConfig = config;
			setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Interaction config : "
					+ escapeHtml(interactionConfig.getName()) + "</span>");
		}

		/**
		 * Each tab refreshes its grid when selected, so devices moved from the other tab show up.
		 */
		private void finishBuild(AbstractGridWidget<Device> boundDevicesGrid, AbstractGridWidget<Device> notBoundDevicesGrid) {
			TabSheet tabSheet = new TabSheet();
			tabSheet.addStyleName("framed");

			MVerticalLayout boundDevicesTab = new MVerticalLayout()
					.add(boundDevicesGrid);

			MVerticalLayout notBoundDevicesTab = new MVerticalLayout()
					.add(notBoundDevicesGrid);

			tabSheet.addTab(boundDevicesTab, "Bound devices");
			tabSheet.addTab(notBoundDevicesTab, "Not bound devices");
			tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
				if (tabSheet.getSelectedTab() == boundDevicesTab) {
					boundDevicesGrid.refreshRows();
				} else if (tabSheet.getSelectedTab() == notBoundDevicesTab) {
					notBoundDevicesGrid.refreshRows();
				}
			});

			setContent(new MVerticalLayout()
					.add(tabSheet)
			);
			withStyleName("devices-binding-window");
		}

		public void setSelectedDevicesListener(SelectedDevicesListener selectedDevicesListener) {
			this.selectedDevicesListener = selectedDevicesListener;
		}

		/**
		 * The server-backed window's Bind and Unbind buttons call these with the selected devices
		 * and the preset set through setInteractionConfig.
		 */
		@FunctionalInterface
		interface BindOp {
			void bind(Collection<Device> devices, InteractionConfig config);
		}

		@FunctionalInterface
		interface UnbindOp {
			void unbind(Collection<Device> devices, InteractionConfig config);
		}

		@FunctionalInterface
		interface SelectedDevicesListener {
			void onNewSelectedDevices(int size);
		}
	}

	/**
	 * Push status for one preset. accept matches the preset id against interactionConfigId, and isCommon is
	 * false, so it stays with that one preset.
	 */
	private class ConfigPushState implements PresetsWidget.EntityExtension<InteractionConfig> {
		/**
		 * The detailed layout handles 0 and 1 and logs any other value; the preview shows IDLE for
		 * 0 and RUNNING otherwise.
		 */
		private final long interactionConfigId;
		private final int pushStatus;

		@Override
		public boolean accept(InteractionConfig entity) {
			return entity != null && entity.getId().equals(interactionConfigId);
		}

		@Override
		public boolean isCommon() {
			return false;
		}

		public long getInteractionConfigId() {
			return interactionConfigId;
		}

		public int getPushStatus() {
			return pushStatus;
		}

		public ConfigPushState(long interactionConfigId, int pushStatus) {
			this.interactionConfigId = interactionConfigId;
			this.pushStatus = pushStatus;
		}
	}

	/**
	 * Devices of the currently selected output group. Without a group it returns an empty list and
	 * size 0, so the grid stays empty until a group is selected.
	 */
	private class InteractedDevicesProvider implements EntityProvider<InteractedDevice> {
		private final VaadinDeviceInteractionService service;
		private InteractionOutputGroup outputGroup;

		@Override
		public List<InteractedDevice> getEntities(String searchText, Pageable pageable) {
			if (Objects.isNull(outputGroup)) {
				return Collections.emptyList();
			}
			return service.pageInteractedDevices(outputGroup, searchText, pageable);
		}

		@Override
		public int size(String searchText) {
			if (Objects.isNull(outputGroup)) {
				return 0;
			}
			return service.countInteractedDevices(outputGroup, searchText);
		}

		public InteractedDevicesProvider(VaadinDeviceInteractionService service) {
			this.service = service;
		}

		public void setOutputGroup(InteractionOutputGroup outputGroup) {
			this.outputGroup = outputGroup;
		}
	}

	/**
	 * Pages and counts the output groups of one fixed preset, filtered by search text.
	 */
	private class InteractionOutputGroupsProvider implements EntityProvider<InteractionOutputGroup> {
		private final VaadinDeviceInteractionService service;
		private final InteractionConfig config;

		@Override
		public int size(String searchText) {
			return service.countInteractionOutputGroups(config, searchText);
		}

		@Override
		public List<InteractionOutputGroup> getEntities(String searchText, Pageable pageable) {
			return service.pageInteractionOutputGroups(config, searchText, pageable);
		}

		public InteractionOutputGroupsProvider(VaadinDeviceInteractionService service, InteractionConfig config) {
			this.service = service;
			this.config = config;
		}
	}

	/**
	 * Adds a count of the preset's devices that ignores access restrictions, separate from size,
	 * which takes search text.
	 */
	private interface NonRestrictionEntityProvider<T> extends EntityProvider<T> {
		int sizeWithoutRestrictions();
	}

	/**
	 * Devices not bound to one fixed preset, paged and counted with search text.
	 */
	private class InteractionConfigNotBoundDevicesProvider implements NonRestrictionEntityProvider<Device> {
		private final VaadinDeviceInteractionService service;
		private final InteractionConfig config;

		@Override
		public List<Device> getEntities(String searchText, Pageable pageable) {
			return service.pageNotBoundDevicesToInteractionConfig(config, searchText, pageable);
		}

		@Override
		public int size(String searchText) {
			return service.countNotBoundDevicesToInteractionConfig(config, searchText);
		}

		@Override
		public int sizeWithoutRestrictions() {
			return service.countInteractionConfigDevicesWithoutAccessRestrictions(config);
		}

		public InteractionConfigNotBoundDevicesProvider(VaadinDeviceInteractionService service, InteractionConfig config) {
			this.service = service;
			this.config = config;
		}
	}

	/**
	 * Devices bound to one fixed preset, paged and counted with search text.
	 */
	private class InteractionConfigBoundDevicesProvider implements NonRestrictionEntityProvider<Device> {
		private final VaadinDeviceInteractionService service;
		private final InteractionConfig config;

		@Override
		public List<Device> getEntities(String searchText, Pageable pageable) {
			return service.pageInteractionConfigDevices(config, searchText, pageable);
		}

		@Override
		public int size(String searchText) {
			return service.countInteractionConfigDevices(config, searchText);
		}

		@Override
		public int sizeWithoutRestrictions() {
			return service.countInteractionConfigDevicesWithoutAccessRestrictions(config);
		}

		public InteractionConfigBoundDevicesProvider(VaadinDeviceInteractionService service, InteractionConfig config) {
			this.service = service;
			this.config = config;
		}
	}

	/**
	 * All devices apart from those in except; the creation window's Bind and Unbind update except
	 * together with the storage.
	 */
	private class DevicesProvider implements EntityProvider<Device> {
		private final VaadinDeviceInteractionService service;
		/**
		 * Starts empty, so at first every device is offered.
		 */
		private Set<Device> except = new HashSet<>();

		@Override
		public List<Device> getEntities(String searchText, Pageable pageable) {
			return service.pageDevices(searchText, except, pageable);
		}

		@Override
		public int size(String searchText) {
			return service.countDevices(searchText, except);
		}

		void addExceptDevices(Collection<Device> devices) {
			except.addAll(devices);
		}

		void removeExceptDevices(Collection<Device> devices) {
			except.removeAll(devices);
		}

		public DevicesProvider(VaadinDeviceInteractionService service) {
			this.service = service;
		}
	}

	/**
	 * Every method returns a new provider that uses the view's service; nothing is cached here.
	 */
	private class EntityProviderFactory {
		private final VaadinDeviceInteractionServiceImpl service;

		NonRestrictionEntityProvider<Device> getInteractionConfigBoundDevicesProvider(InteractionConfig config) {
			return new InteractionConfigBoundDevicesProvider(service, config);
		}

		NonRestrictionEntityProvider<Device> getInteractionConfigNotBoundDevicesProvider(InteractionConfig config) {
			return new InteractionConfigNotBoundDevicesProvider(service, config);
		}

		EntityProvider<InteractionOutputGroup> getInteractionOutputGroupsProvider(InteractionConfig config) {
			return new InteractionOutputGroupsProvider(service, config);
		}

		InteractedDevicesProvider getInteractedDevicesProvider() {
			return new InteractedDevicesProvider(service);
		}

		DevicesProvider getDevicesProvider() {
			return new DevicesProvider(service);
		}

		public EntityProviderFactory(VaadinDeviceInteractionServiceImpl service) {
			this.service = service;
		}
	}

	/**
	 * Devices chosen for a preset that is not yet created; as a HashSet it merges duplicates
	 * according to Device equals and hashCode.
	 */
	private static class BoundDevicesStorage extends HashSet<Device> {
	}

	/**
	 * Returns the new preset, or null when cloning failed.
	 */
	@FunctionalInterface
	private interface CloneInteractionPresetOp {
		InteractionConfig cloneConfig(InteractionConfig config, InteractionOutputGroup outputGroup, String cloneName);
	}

	/**
	 * Returns null when the analysis failed.
	 */
	@FunctionalInterface
	private interface AnalyzeInteractionOutputGroupOp {
		OutputGroupDevicesAnalyse analyze(InteractionOutputGroup outputGroup);
	}

	/**
	 * Reruns the push on the devices of one output group.
	 */
	@FunctionalInterface
	private interface RunInteractionOnOutputGroupOp {
		void run(InteractionOutputGroup outputGroup);
	}

	/**
	 * Makes the output group's devices the preset's push target.
	 */
	@FunctionalInterface
	private interface SetInteractionTargetOp {
		void set(InteractionConfig config, InteractionOutputGroup outputGroup);
	}

	@FunctionalInterface
	private interface RunInteractionOp {
		void run(InteractionConfig config);
	}

	@FunctionalInterface
	private interface StopInteractionOp {
		void stop(InteractionConfig config);
	}
}
