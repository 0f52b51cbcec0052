/*
 * Shows four stack panels, one per monitoring-system import source (NetXMS, Zabbix, Powercode,
 * PRTG), and fills each one through a callback that receives the panel. enter calls buildUi with
 * the current role; buildUi clears the layout and creates the panels with
 * UiUtils.createStackPanel. Each callback creates an importer widget for the role, gives it an
 * OpsDeclaration of four operations (save, delete, import now and list schedules) backed by the
 * two services and scoped to getGroup, builds it, loads the stored config or a blank one, and sets
 * it as the panel's content. The four callbacks differ only in the widget type, the config type
 * and how the stored config is fetched.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.widget.importer.nms.AbstractNmsImporterWidget;
import net.dravevan.ui.widget.importer.nms.NetxmsImporterWidget;
import net.dravevan.ui.widget.importer.nms.PRTGImporterWidget;
import net.dravevan.ui.widget.importer.nms.PowercodeImporterWidget;
import net.dravevan.ui.widget.importer.nms.ZabbixImporterWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.layouts.MPanel;

@SuppressWarnings({"JavadocVariable", "JavadocMethod"})
@SpringView(name = NmsSyncImportView.VIEW)
public class NmsSyncImportView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(NmsSyncImportView.class);

    // Path-like navigator name under which this view is registered.
    public static final String VIEW = "menu/import/nms";

    // service
    private final VaadinImportService vaadinImportService;
    // Both services are passed in through the constructor; the import service handles configs and
    // imports, and the schedule service supplies schedule lists.
    private final VaadinScheduleService vaadinScheduleService;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    @SuppressWarnings("JavadocOverride")
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // enter rebuilds on every visit, so clearing first keeps the four panels from being added
        // again.
        removeAllComponents();

        final UI ui = getUI();
        // Each panel receives a method reference that gets the panel itself and sets its content;
        // the NetXMS panel is the only one created with true as the third argument.
        final MPanel netxmsStack = UiUtils.createStackPanel(ui, "NetXMS import", true, this::onNetXmsStackOpened);
        final MPanel zabbixStack = UiUtils.createStackPanel(ui, "Zabbix import", false, this::onZabbixStackOpened);
        final MPanel powerCodeStack = UiUtils.createStackPanel(ui, "Powercode import", false, this::onPowercodeStackOpened);
        final MPanel prtgStack = UiUtils.createStackPanel(ui, "PRTG import", false, this::onPRTGStackOpened);

        add(netxmsStack);
        add(zabbixStack);
        add(powerCodeStack);
        add(prtgStack);

        // MarginInfo(true, false, false, false) gives only a top margin.
        withMargin(new MarginInfo(true, false, false, false));
    }

    private void onPowercodeStackOpened(MPanel stack) {


        // A new widget and a new set of operations are created on every call, so nothing is shared
        // between openings.
        PowercodeImporterWidget widget = new PowercodeImporterWidget(getRole());
        // The save operation stores the config for the current group and gives the saved object
        // back to the widget, then returns true; a ServiceException returns false with a warning,
        // and other exceptions are not caught here.
        widget.setOpsDeclaration(new AbstractNmsImporterWidget.OpsDeclaration<>((nmsConfig) -> {
            try {
                vaadinImportService.saveConfig(nmsConfig, getGroup());

                widget.setConfig(nmsConfig);

                UiUtils.showNotification("Info", "Powercode config has been saved", Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {
                UiUtils.showNotification("Warning", "Failed to save Powercode config.<br>" + e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }, (nmsConfig) -> {
            // A config without an id was never stored, so only the widget is reset; a stored one
            // is deleted by its class and id first.
            if (nmsConfig.getId() != null) {
                vaadinImportService.deleteConfig(PowercodeConfig.class, nmsConfig.getId());
                UiUtils.showNotification("Info", "Powercode config has been removed", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
            widget.setConfig(new PowercodeConfig());
        }, (nmsConfig) -> vaadinImportService.importDevicesNow(nmsConfig, getGroup()), () -> {
            return vaadinScheduleService.getSchedules(getGroup());
        }));

        // Operations are attached before build and the config after it, the same order in all four
        // callbacks.
        widget.build();
        // The Powercode config is fetched without a group, unlike the NetXMS and Zabbix configs.
        final PowercodeConfig powercodeConfig = vaadinImportService.getPowercodeConfig();
        // A missing stored config becomes a blank one, so the widget always receives an object.
        widget.setConfig(powercodeConfig == null ? new PowercodeConfig() : powercodeConfig);

        // The widget is wrapped in a panel styled "stackpanel-content" before being placed in the
        // stack.
        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    private void onNetXmsStackOpened(MPanel stack) {
        NetxmsImporterWidget widget = new NetxmsImporterWidget(getRole());
        widget.setOpsDeclaration(new AbstractNmsImporterWidget.OpsDeclaration<>((nmsConfig) -> {
            try {
                vaadinImportService.saveConfig(nmsConfig, getGroup());

                widget.setConfig(nmsConfig);

                UiUtils.showNotification("Info", "NetXMS config has been saved", Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {

                UiUtils.showNotification("Warning", "Failed to save NetXMS config.<br>" + e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }, (nmsConfig) -> {
            if (nmsConfig.getId() != null) {
                vaadinImportService.deleteConfig(NetxmsConfig.class, nmsConfig.getId());
                UiUtils.showNotification("Info", "NetXMS config has been removed", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
            widget.setConfig(new NetxmsConfig());
        }, (nmsConfig) -> vaadinImportService.importDevicesNow(nmsConfig, getGroup()), () -> {
            return vaadinScheduleService.getSchedules(getGroup());
        }));


        widget.build();
        // The NetXMS config is looked up for the current group, matching the group used when it is
        // saved.
        final NetxmsConfig netxmsConfig = vaadinImportService.getNetXMSImportConfiguration(getGroup());
        widget.setConfig(netxmsConfig == null ? new NetxmsConfig() : netxmsConfig);

        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    private void onZabbixStackOpened(MPanel stack) {
        ZabbixImporterWidget widget = new ZabbixImporterWidget(getRole());
        widget.setOpsDeclaration(new AbstractNmsImporterWidget.OpsDeclaration<>((nmsConfig) -> {
            try {
                vaadinImportService.saveConfig(nmsConfig, getGroup());

                widget.setConfig(nmsConfig);

                UiUtils.showNotification("Info", "Zabbix config has been saved", Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {
                UiUtils.showNotification("Warning", "Failed to save Zabbix config.<br>" + e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }, (nmsConfig) -> {
            if (nmsConfig.getId() != null) {
                vaadinImportService.deleteConfig(ZabbixConfig.class, nmsConfig.getId());
                UiUtils.showNotification("Info", "Zabbix config has been removed", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
            widget.setConfig(new ZabbixConfig());
        }, (nmsConfig) -> vaadinImportService.importDevicesNow(nmsConfig, getGroup()), () -> {
            return vaadinScheduleService.getSchedules(getGroup());
        }));

        widget.build();
        // The Zabbix config is also looked up per group.
        final ZabbixConfig zabbixConfig = vaadinImportService.getZabbixImportConfiguration(getGroup());
        widget.setConfig(zabbixConfig == null ? new ZabbixConfig() : zabbixConfig);

        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    private void onPRTGStackOpened(MPanel stack) {


        PRTGImporterWidget widget = new PRTGImporterWidget(getRole());
        // The type argument PRTGConfig is written out here, while the other three callbacks let
        // the compiler infer it.
        widget.setOpsDeclaration(new AbstractNmsImporterWidget.OpsDeclaration<PRTGConfig>((nmsConfig) -> {
            try {
                vaadinImportService.saveConfig(nmsConfig, getGroup());

                widget.setConfig(nmsConfig);

                UiUtils.showNotification("Info", "PRTG config has been saved", Notification.Type.ASSISTIVE_NOTIFICATION);
                return true;
            } catch (ServiceException e) {

                UiUtils.showNotification("Warning", "Failed to save PRTG config.<br>" + e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }, (nmsConfig) -> {
            if (nmsConfig.getId() != null) {
                vaadinImportService.deleteConfig(PRTGConfig.class, nmsConfig.getId());
                UiUtils.showNotification("Info", "PRTG config has been removed", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
            widget.setConfig(new PRTGConfig());
        }, (nmsConfig) -> vaadinImportService.importDevicesNow(nmsConfig, getGroup()), () -> {
            return vaadinScheduleService.getSchedules(getGroup());
        }));

        widget.build();
        // Like Powercode, the PRTG config is fetched without a group, although it is saved with
        // getGroup.
        final PRTGConfig prtgConfig = vaadinImportService.getPRTGImportConfiguration();
        widget.setConfig(prtgConfig == null ? new PRTGConfig() : prtgConfig);

        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    // Both services are assigned once here and never replaced.
    public NmsSyncImportView(VaadinImportService vaadinImportService, VaadinScheduleService vaadinScheduleService) {
        this.vaadinImportService = vaadinImportService;
        this.vaadinScheduleService = vaadinScheduleService;
    }
}
