/*
 * Holds one ConnectorWidget per connector type and shows them in a responsive CSS layout, followed
 * by a note on entering ports separated by commas. The widgets must already have their connector
 * set, because the constructor keys them by getType. Callers then read from the widgets through
 * this container: validation, only the changed configs, or the raw configs other than HTTP and
 * HTTPS.
 */
package net.dravevan.ui.widget.connector;

import com.vaadin.shared.ui.label.ContentMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.schema.ConnectorConfig;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorsSettingsContainerWidget extends MCssLayout {

    /**
     * Keyed by connector type. If two widgets share a type, the later one replaces the earlier in
     * the map, although both are still added to the layout.
     */
    private Map<ConnectorType, ConnectorWidget> connectorWidgets = new HashMap<>(4);

    public ConnectorsSettingsContainerWidget(List<ConnectorWidget> widgets) {

        for (ConnectorWidget widget : widgets) {
            connectorWidgets.put(widget.getType(), widget);
            this.add(widget);
        }

        this.add(new MLabel().
                withValue(
                        "<span>Note: to add multiple ports per connector, simply separate them using a comma.</span>" +
                                "<br>" +
                                "<span>For example: '80,8000'</span>")
                .withStyleName("white-space-break")
                .withStyleName("text-center")
                .withStyleName("margin-top", "l")
                .withContentMode(ContentMode.HTML));

        this.withStyleName("connectors-settings").withResponsive(true);
    }

    void setConnectorConfig(ConnectorConfig connector) {
        // The connector's type must already have a widget in the map; otherwise get returns null
        // and the call fails.
        connectorWidgets.get(connector.getType()).setConnectorConfig(connector);
    }

    /**
     * Only widgets whose getConnector reports a change contribute. The order follows the HashMap's
     * iteration, not the UI order.
     */
    public List<ConnectorConfig> getUpdatedConfigs() {
        final List<ConnectorConfig> connectorsArray = new ArrayList<>(connectorWidgets.keySet().size());

        for (ConnectorWidget widget : connectorWidgets.values()) {
            final ConnectorConfig updateCandidate = widget.getConnector();

            if (updateCandidate != null) {
                connectorsArray.add(updateCandidate);
            }
        }

        return connectorsArray;
    }

    public boolean validate() {
        // Stops at the first invalid widget.
        for (ConnectorWidget connectorWidget : connectorWidgets.values()) {
            if (!connectorWidget.isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return the config for connectors that are not HTTP or HTTPS. This data is used to
     * construct a connector config group which by default cannot contain HTTP or HTTPS
     *
     * @return connector configs which are not HTTP/S
     */
    public List<ConnectorConfig> getConnectorConfigs() {

        final List<ConnectorConfig> connectorsArray = new ArrayList<>(connectorWidgets.keySet().size());

        for (ConnectorWidget widget : connectorWidgets.values()) {
            final ConnectorConfig config = widget.getRawConnector();
            if (config != null && (config.getType() != ConnectorType.HTTP && config.getType() !=
                    ConnectorType.HTTPS)) {
                connectorsArray.add(config);
            }
        }

        return connectorsArray;
    }

    /**
     * Returns the container's own map, so changes made by a caller affect this container.
     */
    public Map<ConnectorType, ConnectorWidget> getConnectorWidgets() {
        return connectorWidgets;
    }
}
