/*
 * Navigation view at "menu/import/basic" with two collapsible panels, one importing a typed
 * address list and one a CSV file. Each panel hands its data and the current group to the import
 * service asynchronously. The widgets are created when their panel opens. Both are disabled while
 * an import runs: at build time by asking the service, and later in response to the import started
 * and finished events.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.schema.Role;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.widget.importer.basic.CsvFileImportWidget;
import net.dravevan.ui.widget.importer.basic.ListAddressImportWidget;
import net.dravevan.unsorted.event.ImportFinishedEvent;
import net.dravevan.unsorted.event.ImportStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.layouts.MPanel;

@SpringView(name = BasicImportView.VIEW)
public class BasicImportView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(BasicImportView.class);

    public static final String VIEW = "menu/import/basic";

    /**
     * Assigned only in the panel-open callbacks below, and replaced each time a panel opens.
     */
    private ListAddressImportWidget addressImportWidget;
    private CsvFileImportWidget csvFileImportWidget;

    private final VaadinImportService vaadinImportService;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi(getRole());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // A started event disables both import widgets and a finished event enables them again.
        if (event instanceof ImportStartedEvent) {
            disableView(true);
        } else if (event instanceof ImportFinishedEvent) {
            disableView(false);
        }
    }

    private void disableView(boolean flag) {
        addressImportWidget.disableWidget(flag);
        csvFileImportWidget.disableWidget(flag);
    }

    @Override
    protected void buildUi(Role role) {
        // Rebuilt from scratch on every enter, so earlier panels and their contents are dropped
        // and recreated for the current role.
        removeAllComponents();

        UI ui = getUI();

        MPanel listAddressImportStack = UiUtils.createStackPanel(
                ui, "Address list import", true, this::onAddressListImportStackOpened);

        MPanel csvFileImportStack = UiUtils.createStackPanel(
                ui, "CSV file import", true, this::onCsvFiledImportStackOpened);

        add(new Component[]{listAddressImportStack, csvFileImportStack});
        withMargin(new MarginInfo(true, false, false, false));

        // Covers an import that was already running when the view was entered, and shows the
        // running notice.
        if (vaadinImportService.isImportRunning()) {
            disableView(true);
            showImportRunning();
        }
    }

    private void onAddressListImportStackOpened(MPanel stack) {
        addressImportWidget = new ListAddressImportWidget(getRole());
        // The callback submits the list with the view's current group and returns without waiting;
        // the widgets are enabled again only by the finished event handled in onEvent.
        addressImportWidget.setOpsDeclaration(new ListAddressImportWidget.OpsDeclaration(addressList -> {
            // perform import async
            vaadinImportService.importFromAddressListAsync(addressList, getGroup());
        }));

        addressImportWidget.build();
        // Applies the current running state to the new widget, because it may be created after the
        // started event was already delivered.
        addressImportWidget.disableWidget(vaadinImportService.isImportRunning());

        stack.setContent(new MPanel()
                .withContent(addressImportWidget)
                .withStyleName("stackpanel-content"));
    }

    private void onCsvFiledImportStackOpened(MPanel stack) {
        csvFileImportWidget = new CsvFileImportWidget(getRole());
        // The widget's ignoreHeader flag is passed through unchanged, together with the current
        // group.
        csvFileImportWidget.setOpsDeclaration(new CsvFileImportWidget.OpsDeclaration((csv, ignoreHeader) -> {
            // perform import async
            vaadinImportService.importFromCsvFileAsync(csv, ignoreHeader, getGroup());
        }));

        csvFileImportWidget.build();
        // Same reasoning as for the address widget: a fresh widget picks up the running state
        // directly from the service.
        csvFileImportWidget.disableWidget(vaadinImportService.isImportRunning());

        stack.setContent(new MPanel()
                .withContent(csvFileImportWidget)
                .withStyleName("stackpanel-content"));
    }

    public BasicImportView(VaadinImportService vaadinImportService) {
        this.vaadinImportService = vaadinImportService;
    }
}
