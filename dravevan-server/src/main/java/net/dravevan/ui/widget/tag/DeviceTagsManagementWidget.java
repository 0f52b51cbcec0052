/*
 * Shows the tags on a device and, unless the role is read-only, the accounts with access to it, as
 * two tabs. build must run before refresh or onEvent, because it creates the grids and the tab
 * sheet. refresh(device) passes the device to both data providers and then reloads both grids.
 * Tagging, un-tagging and listing all tags go through the callbacks in OpsDeclaration, which
 * setOpsDeclaration must supply before those buttons are used. Change events and tab switches
 * reload only the tab that is visible.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.dto.AccountToDeviceAccess;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.ui.view.provider.DeviceAccessibleAccountsProvider;
import net.dravevan.ui.view.provider.DeviceTagsProvider;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceTagsChangedEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class DeviceTagsManagementWidget extends AbstractWidget implements EventListener<DravevanEvent> {
    private final DeviceTagsProvider deviceTagsProvider;
    private final DeviceAccessibleAccountsProvider accountsProvider;
    private DeviceTagsGrid deviceTagsGrid;
    private AccountsGrid accountsGrid;
    /**
     * Set by refresh. It is read by the tag window and by the Un-tag action.
     */
    private Device device;
    /**
     * Read only inside button listeners and TagDeviceWindow.reset, so it can be set after build
     * but must be present before the user acts.
     */
    private OpsDeclaration opsDeclaration;
    private TabSheet tabSheet;

    public DeviceTagsManagementWidget(final Role role,
                                      final DeviceTagsProvider deviceTagsProvider,
                                      final DeviceAccessibleAccountsProvider accountsProvider) {
        super(role);

        this.deviceTagsProvider = deviceTagsProvider;
        this.accountsProvider = accountsProvider;
    }

    /**
     * The providers receive the device first, so the following grid refreshes load that device's
     * rows.
     */
    public void refresh(Device device) {
        setDevice(device);
        refreshTables();
    }

    private void refreshTables() {
        accountsGrid.refresh();
        deviceTagsGrid.refresh();
    }

    private void setDevice(Device device) {
        this.device = device;
        deviceTagsProvider.setDevice(device);
        accountsProvider.setDevice(device);
    }

    @Override
    public void build() {
        // Rebuilding discards the old grids, including the tag window each DeviceTagsGrid owns.
        removeAllComponents();
        deviceTagsGrid = new DeviceTagsGrid();
        accountsGrid = new AccountsGrid();

        tabSheet = new TabSheet();
        tabSheet.setWidth("100%");
        tabSheet.addStyleName("framed");
        tabSheet.addTab(deviceTagsGrid, "Tags");
        // For READ_ONLY, neither the accounts tab nor the tab-change listener is added, so the
        // tags grid is the only tab.
        if (!Role.READ_ONLY.equals(getRole())) {
            tabSheet.addTab(accountsGrid, "Accounts with access");
            // A tab reloads when it becomes selected, which picks up changes made while it was
            // hidden.
            tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
                if (event.getTabSheet().getSelectedTab().equals(deviceTagsGrid)) {
                    deviceTagsGrid.refresh();
                } else if (event.getTabSheet().getSelectedTab().equals(accountsGrid)) {
                    accountsGrid.refresh();
                }
            });
        }

        add(tabSheet);
        withFullWidth();
    }

    @Override
    public void onEvent(DravevanEvent event) {
        // Only these three event types trigger a reload, and only of the selected tab. The other
        // tab catches up through the tab-change listener.
        if (event instanceof AccountTagsChangedEvent ||
                event instanceof DeviceTagsChangedEvent ||
                event instanceof DeviceOwnerChangedEvent) {
            if (tabSheet.getSelectedTab().equals(deviceTagsGrid)) {
                deviceTagsGrid.refresh();
            } else {
                accountsGrid.refresh();
            }
        }
    }

    public void setOpsDeclaration(OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    private class TagDeviceWindow extends FWindow {
        private ComboBox tagComboBox = new ComboBox("Select tag");
        private String selectedTagName;
        private MLabel noFreeTagsWarningLabel = new MLabel()
                .withContentMode(ContentMode.HTML)
                .withContent("Device is tagged with all Tags in the system");
        private FButton confirmButton;

        TagDeviceWindow() {
            build();
        }

        void build() {
            setResizable(false);
            setCaptionAsHtml(true);
            setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Tag device</span>");

            tagComboBox.setNullSelectionAllowed(false);
            tagComboBox.setTextInputAllowed(false);
            // Tracks the chosen tag name as text, or null when the value is cleared.
            tagComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
                    selectedTagName = Objects.nonNull(event.getProperty().getValue()) ? event.getProperty().getValue().toString() : null);

            // On success the grid reloads and the window closes. On ServiceException the message
            // is shown and the window stays open so another tag can be tried.
            confirmButton = new FButton("Confirm").withListener((Button.ClickListener & Serializable) event -> {
                try {
                    opsDeclaration.tagDeviceOp.tagDevice(device, selectedTagName);
                    deviceTagsGrid.refresh();
                    close();
                } catch (ServiceException e) {
                    UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                }
            });

            setContent(
                    new MVerticalLayout().withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                            .add(noFreeTagsWarningLabel)
                            .add(tagComboBox)
                            .add(new MHorizontalLayout().withSizeUndefined()
                                    .add(new FButton("Cancel").withListener(
                                            (Button.ClickListener & Serializable) event -> close()))
                                    .add(confirmButton)
                            )
            );
        }

        void reset() {
            tagComboBox.removeAllItems();
            // Offers only tags from getTagsOp that the device does not already carry, compared
            // with contains on the device's tag collection.
            opsDeclaration.getTagsOp.getTags().stream()
                    .filter(tag -> !device.getTags().contains(tag))
                    .forEach(tag -> {
                        tagComboBox.addItem(tag.getName());
                        // Preselects a tag only while selectedTagName is null. The select fires
                        // the listener above, which sets selectedTagName, so only the first free
                        // tag gets preselected.
                        if (Objects.isNull(selectedTagName)) {
                            tagComboBox.select(tag.getName());
                        }
                    });
            // With no free tags, the combo box is hidden, the warning is shown and Confirm is
            // disabled, so tagDevice cannot be called with nothing chosen.
            if (tagComboBox.isEmpty()) {
                confirmButton.setEnabled(false);
                tagComboBox.setVisible(false);
                noFreeTagsWarningLabel.setVisible(true);
            } else {
                confirmButton.setEnabled(true);
                tagComboBox.setVisible(true);
                noFreeTagsWarningLabel.setVisible(false);
            }
        }
    }

    private class AccountsGrid extends MVerticalLayout {
        private GridWidget<AccountToDeviceAccess> grid;

        AccountsGrid() {
            // The provider already holds the device given to setDevice, so the grid lists that
            // device's accounts.
            grid = new GridWidget<>(AccountToDeviceAccess.class, DeviceTagsManagementWidget.this.accountsProvider);
            grid.addColumns(new ColumnSpec("username", "Name"),
                    new ColumnSpec("accessSource", "Access source").withSortable(false));
            grid.withNoSelectionModel();
            grid.addSearchField();
            grid.setWidth("100%");

            add(grid);
            withFullWidth();
        }

        void refresh() {
            grid.refreshRows();
        }
    }

    private class DeviceTagsGrid extends MVerticalLayout {
        /**
         * One window per grid, reused on every Tag click. reset runs before each show so the list
         * of free tags is current.
         */
        private TagDeviceWindow tagDeviceWindow = new TagDeviceWindow();
        private GridWidget<Tag> grid;

        DeviceTagsGrid() {
            grid = new GridWidget<>(Tag.class, DeviceTagsManagementWidget.this.deviceTagsProvider);
            grid.addColumns(new ColumnSpec("name", "Name"),
                    new ColumnSpec("accountsCount", "Accounts"));
            grid.addHeaderComponent(
                    new FButton("Tag").withEnabled(!Role.READ_ONLY.equals(getRole()))
                            .withListener((Button.ClickListener & Serializable) event -> {
                                tagDeviceWindow.reset();
                                UiUtils.showWindow(tagDeviceWindow, getUI());
                                tagDeviceWindow.focus();
                            })
            );
            grid.addHeaderComponent(
                    new FButton("Un-tag").withListener((Button.ClickListener & Serializable) event -> {
                        // Removes every selected tag from the current device and then reloads the
                        // rows to reflect the change.
                        opsDeclaration.unTagOp.unTag(device, grid.getSelectedEntities());
                        grid.refreshRows();
                    }),
                    new MultiCondition()
                            .add(DefinedConditions.SELECTION_POSITIVE)
                            .add((ComponentCondition) () -> !Role.READ_ONLY.equals(getRole()))
            );

            grid.addSearchField();
            grid.withMultiSelectionModel();
            grid.setWidth("100%");

            add(grid);
            withFullWidth();
        }

        void refresh() {
            grid.refreshRows();
        }
    }

    /**
     * The caller supplies these callbacks through OpsDeclaration. The widget never changes tags
     * itself.
     */
    @FunctionalInterface
    public interface UnTagOp {
        void unTag(Device device, Collection<Tag> tags);
    }

    @FunctionalInterface
    public interface GetTagsOp {
        Collection<Tag> getTags();
    }

    @FunctionalInterface
    public interface TagDeviceOp {
        void tagDevice(Device device, String tagName) throws ServiceException;
    }

    /**
     * The builder is the public way to create this, and the outer class reads the private fields
     * directly.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    public static class OpsDeclaration {
        private final UnTagOp unTagOp;
        private final GetTagsOp getTagsOp;
        private final TagDeviceOp tagDeviceOp;
    }
}
