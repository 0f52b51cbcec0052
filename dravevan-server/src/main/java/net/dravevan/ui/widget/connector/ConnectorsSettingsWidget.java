package net.dravevan.ui.widget.connector;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Widget for holding multiple ConnectorWidgets for Dravevan Connectors configuration.
 *
 */
public class ConnectorsSettingsWidget extends AbstractWidget implements
        HasConfirmListener<ConnectorsSettingsWidget.ConfirmEvent> {

    private Alignment buttonsAlignment = Alignment.MIDDLE_LEFT;

    private Consumer<ConnectorsSettingsWidget> clickConsumer;
    private boolean confirmOnlyUpdated = true;
    private ConfirmListener<ConfirmEvent> confirmListener;
    private List<ConnectorConfig> connectorsConfigs;
    private ConnectorsSettingsContainerWidget connectorsContainer;

    public ConnectorsSettingsWidget(Role role, List<ConnectorConfig> connectorsConfigs) {
        super(role);

        withMargin(false);

        // The caller's list is changed here: two default connectors are added to it, so it must be
        // modifiable. Reusing one list for a second widget adds two more entries.
        this.connectorsConfigs = connectorsConfigs;
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTP));
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS));

        // Sort after adding the defaults so they are ordered together with the supplied configs.
        ConnectorUtils.sort(this.connectorsConfigs);
    }

    /**
     * Add confirm listener which will be invoked when user clicks on "Save" button
     *
     * @param confirmListener The confirm listener to add
     */
    public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.confirmListener = confirmListener;
    }

    @Override
    public void build() {
        // Clears the previous content so a repeated build() replaces the widgets rather than
        // appending to them. It also creates a new container, which drops any unsaved edits.
        removeAllComponents();

        List<ConnectorWidget> builtConnectorWidgets = new ArrayList<>();
        for (ConnectorConfig connectorConfig : connectorsConfigs) {
            ConnectorWidget connectorWidget = new ConnectorWidget(getRole(),
                    ConnectorUtils.getConnectorName(connectorConfig.getType()));

            connectorWidget.build();
            connectorWidget.setConnectorConfig(connectorConfig);

            builtConnectorWidgets.add(connectorWidget);
        }
        connectorsContainer = new ConnectorsSettingsContainerWidget(builtConnectorWidgets);

        MButton saveButton = new FButton("Save");
        saveButton.withListener((Button.ClickListener & Serializable) event -> {
            // An invalid form sends nothing, and no listener is called.
            if (connectorsContainer.validate()) {
                // full update
                if (!confirmOnlyUpdated) {
                    // confirmListener is called without a null check, so addConfirmListener must
                    // come before the first valid save.
                    confirmListener.onConfirm(new ConfirmEvent(this, connectorsContainer.getConnectorConfigs()));
                    return;
                }

                List<ConnectorConfig> updatedConfigs = connectorsContainer.getUpdatedConfigs();

                // no updates, nothing to send
                if (updatedConfigs.size() == 0) {
                    // A save with no changes fires no event.
                    return;
                }

                confirmListener.onConfirm(new ConfirmEvent(this, updatedConfigs));
            }
        });

        Component buttons = saveButton;
        // The Cancel button appears only if withCancelButton() was called before build().
        if (Objects.nonNull(clickConsumer)) {
            buttons = new MHorizontalLayout().withWidthUndefined()
                    .add(new MButton().withCaption("Cancel")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                clickConsumer.accept(this);
                            }))
                    .add(saveButton);
        }


        add(
                new MVerticalLayout().withMargin(false).withFullWidth()
                        .add(connectorsContainer)
                        .add(
                            new MVerticalLayout()
                                    .withMargin(false)
                                    .withStyleName("margin-top")
                                    .withWidthUndefined()
                                    .add(buttons),
                                buttonsAlignment)
        );

        // READ_ONLY keeps the form visible but disables saving. Any other role throws, after the
        // components have already been added.
        switch (getRole()) {
            case ADMINISTRATOR:
            case OPERATOR:
                break;

            case READ_ONLY:
                saveButton.setEnabled(false);
                break;

            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    /**
     * Set ConnectorConfig tabs to build the ConnectorWidget for
     *
     * @param config The Connector config to set
     */
    public void setConnectorConfig(ConnectorConfig config) {
        // Valid only after build(); connectorsContainer is null until then.
        connectorsContainer.setConnectorConfig(config);
    }

    /**
     * The click consumer for the cancel button action
     *
     * @param clickConsumer The click consumer
     * @return this
     */
    public ConnectorsSettingsWidget withCancelButton(Consumer<ConnectorsSettingsWidget> clickConsumer) {
        // Takes effect only if called before build().
        this.clickConsumer = clickConsumer;
        return this;
    }

    /**
     * Set the alignment of the save and cancel buttons
     *
     * @param alignment The alignment to set
     * @return this
     */
    public ConnectorsSettingsWidget withButtonsAlignment(Alignment alignment) {
        // Read only during build(), so it must be set before build().
        this.buttonsAlignment = alignment;
        return this;
    }

    /**
     * Set flag that indicates if to confirm whole data or only updated (dirty) data
     *
     * @param confirmOnlyUpdated true to confirm only updated (dirty) data, false whole data
     */
    public void setConfirmOnlyUpdated(boolean confirmOnlyUpdated) {
        // Read when Save is clicked, so it can change after build().
        this.confirmOnlyUpdated = confirmOnlyUpdated;
    }

    /**
     * Contains the result of a save operation; list of {@link ConnectorConfig}s
     * representing the state of the UI at the time of save click.
     */
    public class ConfirmEvent extends EventObject {

        /**
         * Holds every config or only the changed ones, depending on confirmOnlyUpdated at click
         * time.
         */
        private final Collection<ConnectorConfig> updatedConnectorConfigs;

        ConfirmEvent(Object source, Collection<ConnectorConfig> updatedConnectorConfigs) {
            super(source);
            this.updatedConnectorConfigs = updatedConnectorConfigs;
        }

        public Collection<ConnectorConfig> getUpdatedConnectorConfigs() {
            return updatedConnectorConfigs;
        }
    }
}
