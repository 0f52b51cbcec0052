/*
 * Base for the application's logged-in screens. Each incoming event is dispatched by runtime type,
 * and most handlers only show a notification through UiUtils. Two cases go further: a role change
 * or the removal of the current account either rebuilds the screen through the subclass's
 * buildUi(Role), or logs out and calls resolveView. Import progress pairs showImportRunning, which
 * opens an ImportNotificationWindow on ImportStartedEvent, with removeImportNotificationWindow,
 * which closes it on ImportFinishedEvent. HTML summary text for imports and for discovery or
 * backup batches is built here for notifications and for subclasses.
 */
package net.dravevan.ui;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.util.Objects;

import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.core.event.DiscoveryStartedEvent;
import net.dravevan.business.core.event.NetworkScanFinishedEvent;
import net.dravevan.business.core.event.NetworkScanStartedEvent;
import net.dravevan.business.core.event.WritingDeviceOutputFailedEvent;
import net.dravevan.business.importer.ImportResult;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.support.html.Column;
import net.dravevan.common.ui.support.html.Row;
import net.dravevan.common.ui.support.html.Table;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Group;
import net.dravevan.schema.JobType;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.support.SecurityUtils;
import net.dravevan.ui.widget.ImportNotificationWindow;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.AccessRoleChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;
import net.dravevan.unsorted.event.ImportFinishedEvent;
import net.dravevan.unsorted.event.ImportStartedEvent;
import net.dravevan.unsorted.event.InteractionStartedEvent;
import net.dravevan.unsorted.event.InteractionStoppedEvent;
import net.dravevan.unsorted.event.MassEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.viritin.label.MLabel;

public abstract class AbstractApplicationView extends AbstractView {

	private static final Logger log = LoggerFactory.getLogger(AbstractApplicationView.class);

	private static final long serialVersionUID = -259383320626479487L;
	/**
	 * Joins the lines of the batch summary messages with an HTML break instead of a newline
	 * character.
	 */
	private static final String LINE_SEPARATOR = "<br>";

	/**
	 * Set only through the autowired setter below; used to log the user out when their role drops
	 * to NONE or their account is removed.
	 */
	private AuthenticationSupport authenticationSupport;

	@SuppressWarnings("unused")
	@Autowired
	private void setAuthenticationSupport(AuthenticationSupport authenticationSupport) {
		this.authenticationSupport = authenticationSupport;
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		super.enter(event);
		// Runs after super.enter, so this interceptor is registered after the three added by
		// AbstractView.
		addEventInterceptor(new UserAuthenticationInterceptor());
	}

	protected abstract void buildUi(Role role);

	@Override
	public void onEvent(BaseEvent<DravevanUser> baseEvent) {
		// The base class sees every event first. After that, the chain stops at the first matching
		// instanceof, so an event that is an instance of several listed types is handled only by
		// the earliest branch.
		super.onEvent(baseEvent);

		if (baseEvent instanceof NetworkScanStartedEvent) {
			onNetworkScanStarted(((NetworkScanStartedEvent) baseEvent));
		} else if (baseEvent instanceof NetworkScanFinishedEvent) {
			onNetworkScanFinished(((NetworkScanFinishedEvent) baseEvent));
		} else if (baseEvent instanceof InteractionStartedEvent) {
			onInteractionStarted((InteractionStartedEvent) baseEvent);
		} else if (baseEvent instanceof InteractionStoppedEvent) {
			onInteractionStopped((InteractionStoppedEvent) baseEvent);
		} else if (baseEvent instanceof MassEvent) {
			((MassEvent) baseEvent).getEvents().forEach(e -> {
				// Inside a MassEvent only InteractionStoppedEvent and
				// WritingDeviceOutputFailedEvent are handled; any other contained event, an
				// InteractionStartedEvent included, is dropped silently.
				if (e instanceof InteractionStoppedEvent) {
					onInteractionStopped(((InteractionStoppedEvent) e));
				} else if (e instanceof WritingDeviceOutputFailedEvent) {
					onWritingDeviceOutputFailed(((WritingDeviceOutputFailedEvent) e));
				}
			});
		} else if (baseEvent instanceof ImportSuccessfulEvent) {
			onImportSuccessful(((ImportSuccessfulEvent) baseEvent));
		} else if (baseEvent instanceof ImportFailedEvent) {
			onImportFailed(((ImportFailedEvent) baseEvent));
		} else if (baseEvent instanceof DiscoveryStartedEvent) {
			onDiscoveryStartedEvent((DiscoveryStartedEvent) baseEvent);
		} else if (baseEvent instanceof BatchExecutionFinishedEvent) {
			onBatchExecutionFinished((BatchExecutionFinishedEvent) baseEvent);
		} else if (baseEvent instanceof ImportStartedEvent) {
			onImportStarted((ImportStartedEvent) baseEvent);
		} else if (baseEvent instanceof ImportFinishedEvent) {
			removeImportNotificationWindow();
		} else if (baseEvent instanceof AccessRoleChangedEvent) {
			final AccessRoleChangedEvent roleChangedEvent = (AccessRoleChangedEvent) baseEvent;
			// Role changes for other accounts are ignored. The notification is shown even when the
			// new role is NONE, just before the logout.
			if (roleChangedEvent.getAccount().equals(getAccount())) {
				onAccountAccessRoleChanged((AccessRoleChangedEvent) baseEvent);
				if (roleChangedEvent.getRole() == Role.NONE) {
					authenticationSupport.logout();
					resolveView();
				} else {
					// The role is written into the cached account before buildUi is called,
					// because getRole reads it from getAccount(). Open windows are closed first,
					// so none built for the old role stays visible.
					getAccount().setRole(roleChangedEvent.getRole());
					closeWindows();
					buildUi(getRole());
				}
			}
		} else if (baseEvent instanceof EntitySetChangeEvent) {
			EntitySetChangeEvent entitySetChangeEvent = (EntitySetChangeEvent) baseEvent;
			// Only removals of SystemAccount entities matter here. The single entity is checked
			// first; if it is null or is another account, the entity list is scanned instead.
			if (Objects.equals(entitySetChangeEvent.getEntityClass(), SystemAccount.class)
					&& entitySetChangeEvent.getOperation() == EntitySetOperation.REMOVE) {
				if (entitySetChangeEvent.getEntity() != null
						&& entitySetChangeEvent.getEntity().equals(getAccount())) {
					authenticationSupport.logout();
					resolveView();
				} else if (entitySetChangeEvent.getEntities().size() > 0) {
					for (AbstractEntity account : entitySetChangeEvent.getEntities()) {
						if (account.equals(getAccount())) {
							authenticationSupport.logout();
							resolveView();
							break;
						}
					}
				}
			}
		} else if (baseEvent instanceof NewerDravevanVersionEvent) {
			onNewerDravevanVersionEvent((NewerDravevanVersionEvent) baseEvent);
		}
	}

	private void onNewerDravevanVersionEvent(NewerDravevanVersionEvent event) {
		UiUtils.showNotification("Info", "Newer dravevan version available", Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onDiscoveryStartedEvent(DiscoveryStartedEvent event) {
		UiUtils.showNotification("Info",
				buildDiscoveryBatchOpInfoMessage(event.getSummary(), JobType.DISCOVERY),
				Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onWritingDeviceOutputFailed(WritingDeviceOutputFailedEvent event) {
		// Assumes the event carries a non-null cause, since getMessage() is called on it directly.
		String description = "Failed to write device output to file: " + event.getCause().getMessage() + ".";
		UiUtils.showNotification("Error", description, Notification.Type.WARNING_MESSAGE);
	}

	private void onInteractionStarted(InteractionStartedEvent event) {
		String configPresetName = event.getInteractionPresetName();
		String description = "Config push '" + configPresetName + "' has started.";
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);

	}

	private void onInteractionStopped(InteractionStoppedEvent event) {
		String configPresetName = event.getInteractionPresetName();
		String description = "Config push '" + configPresetName + "' has finished.";
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onNetworkScanStarted(NetworkScanStartedEvent event) {
		String description = "Network scan '" + event.getNetworkScanPresetName() + "' has started.";
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onNetworkScanFinished(NetworkScanFinishedEvent event) {
		String description = "Network scan '" + event.getNetworkScanPresetName() + "' has finished.";
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onImportStarted(ImportStartedEvent event) {
		showImportRunning();
	}

	private void onImportSuccessful(ImportSuccessfulEvent event) {
		String description = buildImportResultInfoMessage(event.getImportResult());
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onImportFailed(ImportFailedEvent event) {
		// With an import result, the full result table is shown as a warning. Without one, only
		// the fail message is shown, and as an info notification, e.g. "Import failed: bad
		// header."
		if (Objects.nonNull(event.getImportResult())) {
			String description = buildImportResultInfoMessage(event.getImportResult());
			UiUtils.showNotification("Warning", description, Notification.Type.WARNING_MESSAGE);
		} else {
			String description = "Import failed: " + event.getFailMessage() + ".";
			UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
		}
	}

	private void onAccountAccessRoleChanged(AccessRoleChangedEvent event) {
		// The role name is lowercased, so Role.NONE would read "changed to none" if that enum's
		// toString returns its name.
		String description = "Your dravevan access level has been changed to " + event.getRole().toString().toLowerCase()
				+ ".";
		UiUtils.showNotification("Access level", description, Notification.Type.ASSISTIVE_NOTIFICATION);
	}

	private void onBatchExecutionFinished(BatchExecutionFinishedEvent event) {
		// Unlike the other handlers, this one passes the page of the view's own UI explicitly to
		// showNotification.
		String description = Util.buildBatchExecutionFinishedHtmlMessage(event, null);
		UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION,
				getUI().getPage());
	}

	/**
	 * Uses the thread's current UI and Page, not getUI(). If several import windows are open, only
	 * the last one found in iteration order is removed.
	 */
	private void removeImportNotificationWindow() {
		ImportNotificationWindow inw = null;

		for (Window window : UI.getCurrent().getWindows()) {
			if (window instanceof ImportNotificationWindow) {
				inw = (ImportNotificationWindow) window;
			}
		}
		if (inw != null) {
			// Undoes both registrations made in showImportRunning: the resize listener and the
			// window itself.
			Page.getCurrent().removeBrowserWindowResizeListener(inw);
			UI.getCurrent().removeWindow(inw);
		}
	}




	/**
	 * Throws IllegalStateException when nobody is logged in; otherwise returns the group of the
	 * account held by SecurityUtils.
	 */
	protected Group getGroup() {
		final SystemAccount acc = SecurityUtils.getLoggedAccount();

		if (acc != null) {
			return acc.getGroup();
		} else {
			throw new IllegalStateException(this.getClass().getSimpleName() + " cannot be shown before user is logged in");
		}
	}

	/**
	 * The login check uses SecurityUtils, but the role comes from getAccount(), the user-info
	 * account whose role is overwritten on AccessRoleChangedEvent.
	 */
	protected Role getRole() {
		final SystemAccount acc = SecurityUtils.getLoggedAccount();

		if (acc != null) {
			return getAccount().getRole();
		} else {
			throw new IllegalStateException(this.getClass().getSimpleName() + " cannot be shown before user is logged in");
		}
	}

	/**
	 * Produces a span heading followed by a four-row Succeed/Failed/Duplicated/Invalid table. An
	 * importer error message replaces the heading text, e.g. "Import failed: x" instead of "Import
	 * result: ".
	 */
	private String buildImportResultInfoMessage(final ImportResult result) {
		StringBuilder builder = new StringBuilder();
		builder.append("<div>");
		builder.append("<span>");
		if (result.getImporterErrorMessage() != null) {
			builder.append("Import failed: ")
					.append(result.getImporterErrorMessage());
		} else {
			builder.append("Import result: ");
		}
		builder.append("</span>");
		builder.append("</div>");
		Table table = new Table().withStyle("text-align:left")
				.withStyle("width:150px")
				.withRow(new Row()
						.withColumn(new Column("Succeed"))
						.withColumn(new Column(String.valueOf(result.getSucceed()))))
				.withRow(new Row()
						.withColumn(new Column("Failed"))
						.withColumn(new Column(String.valueOf(result.getFailed()))))
				.withRow(new Row()
						.withColumn(new Column("Duplicated"))
						.withColumn(new Column(String.valueOf(result.getDuplicated()))))
				.withRow(new Row()
						.withColumn(new Column("Invalid"))
						.withColumn(new Column(String.valueOf(result.getInvalid())))
				);
		builder.append(table.toString());
		return builder.toString();
	}

	/**
	 * Extends the discovery summary with a sent-for-discovery line. For example, 1 appends "1
	 * device sent for discovery.", 3 appends "3 sent for discovery.", and 0 appends nothing.
	 */
	protected String buildBackupBatchOpInfoMessage(BackupBatchRequestSummary info, JobType jobType) {
		String s = buildDiscoveryBatchOpInfoMessage(info, jobType);
		StringBuilder builder = new StringBuilder(s);

		if (info.getSentForDiscovery() == 1) {
			builder.append(LINE_SEPARATOR).append("1 device sent for discovery.");
		} else if (info.getSentForDiscovery() > 1) {
			builder.append(LINE_SEPARATOR).append(info.getSentForDiscovery()).append(" sent for discovery.");
		}

		return builder.toString();
	}

	/**
	 * Example: sent = 1 with DISCOVERY gives "Running 1 " plus the lowercased job type and a
	 * period; sent = 3 with BACKUP gives "Running 3 backups."; sent = 0 takes the plural branch.
	 * Each optional line after that is added only when its count is above zero.
	 */
	protected String buildDiscoveryBatchOpInfoMessage(DiscoveryBatchRequestSummary discoveryBatchRequestSummary, JobType jobType) {
		StringBuilder builder = new StringBuilder("Running ");
		builder.append(discoveryBatchRequestSummary.getSent()).append(" ");
		if (discoveryBatchRequestSummary.getSent() == 1) {
			builder.append(jobType.toString().toLowerCase());
		} else {
			if (JobType.DISCOVERY.equals(jobType)) {
				builder.append("discoveries");
			} else if (JobType.BACKUP.equals(jobType)) {
				builder.append("backups");
			}
		}
		builder.append(".");

		if (discoveryBatchRequestSummary.getDuplicityCount() == 1) {
			builder.append(LINE_SEPARATOR).append("A different task running on 1 device.");
		} else if (discoveryBatchRequestSummary.getDuplicityCount() > 1) {
			builder.append(LINE_SEPARATOR).append("A different task running on ")
					.append(discoveryBatchRequestSummary.getDuplicityCount()).append(" devices.");
		}

		if (discoveryBatchRequestSummary.getUnManaged() > 0) {
			builder.append(LINE_SEPARATOR)
					.append(discoveryBatchRequestSummary.getUnManaged()).append(" device(s) not managed.");
		}

		// Example: 1 disabled connector appends "1 device has disabled connectors."; 2 or more add
		// an "s" to "device".
		if(discoveryBatchRequestSummary.getDisabledConnectors() > 0) {
			builder.append(LINE_SEPARATOR)
					.append(discoveryBatchRequestSummary.getDisabledConnectors()).append(" device");
			if(discoveryBatchRequestSummary.getDisabledConnectors() > 1){
				builder.append("s");
			}
			builder.append(" has disabled connectors.");
		}

		return builder.toString();
	}

	/**
	 * Fills the view with a single centred HTML heading in place of the subclass's normal content.
	 */
	protected void noPermission() {
		setSizeFull();
		add(
				new MLabel("<h1>Sorry, you don't have access to this view</h1>")
						.withWidthUndefined()
						.withContentMode(ContentMode.HTML)
						.withStyleName("white-space-break"),
				Alignment.MIDDLE_CENTER);
	}

	/**
	 * The window is registered as a browser resize listener on the page before being added;
	 * removeImportNotificationWindow removes both registrations when the import finishes.
	 */
	protected void showImportRunning() {
		ImportNotificationWindow window = new ImportNotificationWindow();
		getUI().getPage().addBrowserWindowResizeListener(window);
		getUI().addWindow(window);
	}

}
