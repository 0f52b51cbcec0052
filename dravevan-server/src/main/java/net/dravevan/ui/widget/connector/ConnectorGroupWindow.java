/*
 * Builds a window for creating a connector group tied to a tag, or for editing an existing group:
 * name and description fields, a tag selector, and a ConnectorsSettingsWidget holding the group's
 * connector configs. buildAndShow must be called after construction; it loads all tags from the
 * settings service and stops with a notification when there are none. When the widget fires its
 * confirm event, the form becomes a create DTO if the group has no id, or an update DTO otherwise,
 * and is sent to the settings service. After a successful save the window closes and the listener
 * set through setSuccessClickListener receives the window.
 */
package net.dravevan.ui.widget.connector;

import com.google.common.collect.Lists;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Role;
import net.dravevan.schema.Tag;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorGroupWindow extends FWindow {

    private final VaadinSettingsService settingsService;

    /**
     * Kept in step with the tag combo box by its value-change listener, and read only when a
     * create DTO is built.
     */
    private Tag selectedTag;

    /**
     * Both save paths call this without checking for null, so it must be set before the user can
     * confirm.
     */
    private Consumer<Object> successClickListener;

    public ConnectorGroupWindow(VaadinSettingsService settingsService) {
        this.settingsService = settingsService;

        setResizable(false);
        setCaptionAsHtml(true);
        setCaption("Add per-Tag connector settings");
    }

    /**
     * Builds all fields from the given group, so the same method serves both new groups (null id)
     * and existing ones. It also wires the confirm handler and then shows the window.
     */
    public void buildAndShow(ConnectorConfigGroup connectorConfigGroup, Role role) {

        final Collection<Tag> tags = this.settingsService.getAllTags();

        // Without a tag, a new group could not be bound to anything and the combo box below could
        // not preselect an entry, so the window is never shown in this case.
        if (tags.isEmpty()) {
            UiUtils.showNotification("Info", "At least one Tag is required",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
            return;
        }

        final MTextField nameField = new MTextField()
                .withRequired(true)
                .withCaption("Name:")
                .withWidth(20, Sizeable.Unit.EM);
        nameField.setNullSettingAllowed(false);
        nameField.setMaxLength(255);
        nameField.focus();

        // Only a non-empty stored name is copied in, so a new group starts with a blank required
        // field.
        if (Objects.nonNull(connectorConfigGroup.getName()) && !connectorConfigGroup.getName()
                .isEmpty()) {
            nameField.setValue(connectorConfigGroup.getName());
        }

        // Shows or clears the required marker while the user types, before any confirm is
        // attempted.
        nameField.addTextChangeListener(
                (FieldEvents.TextChangeListener & Serializable) event -> {

                    if (Objects.isNull(event.getText()) || event.getText().isEmpty()) {
                        UiUtils.showRequiredIfFieldEmpty(nameField, "Name must not be empty");
                    } else {
                        UiUtils.hideRequiredIfNeeded(nameField);
                    }
                });

        final MTextField descriptionField = new MTextField()
                .withCaption("Description:")
                .withWidth(20, Sizeable.Unit.EM);

        descriptionField.setMaxLength(255);

        // An empty or null description leaves the field at its default value.
        if (Objects.nonNull(connectorConfigGroup.getDescription()) && !connectorConfigGroup.getDescription()
                .isEmpty()) {
            descriptionField.setValue(connectorConfigGroup.getDescription());
        }

        // combo box
        final ComboBox tagComboBox = new ComboBox("Select a Tag to apply these connector settings to:");

        tagComboBox.setWidth(20, Sizeable.Unit.EM);
        // With new items, null selection and typing all off, the value is always one of the loaded
        // tags.
        tagComboBox.setNewItemsAllowed(false);
        tagComboBox.setNullSelectionAllowed(false);
        tagComboBox.setTextInputAllowed(false);
        tagComboBox.setContainerDataSource(new BeanItemContainer<>(Tag.class));
        // Captions come from the Tag bean's "name" property, read through the BeanItemContainer.
        tagComboBox.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        tagComboBox.setItemCaptionPropertyId("name");
        tagComboBox.addItems(tags);
        // This listener is registered before the select calls below, so the initial selection
        // already fires it and fills selectedTag.
        tagComboBox.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> selectedTag = (Tag) event.getProperty()
                        .getValue());

        // tags is non-empty here because of the earlier check, so next() always yields a tag. An
        // existing group's tag is locked because the update DTO carries no tag.
        if (Objects.isNull(connectorConfigGroup.getTag())) {
            tagComboBox.select(tags.iterator().next());
        } else {
            tagComboBox.select(connectorConfigGroup.getTag());
            tagComboBox.setEnabled(false);
        }

        // construct the connector settings widget
        final ConnectorsSettingsWidget connectorsSettingsWidget =
                new ConnectorsSettingsWidget(role, Lists.newArrayList(connectorConfigGroup.getConnectorConfigs()));
        connectorsSettingsWidget.withButtonsAlignment(Alignment.MIDDLE_RIGHT)
                .withCancelButton(window -> this.close());
        connectorsSettingsWidget.setConfirmOnlyUpdated(false);
        connectorsSettingsWidget.build();
        connectorsSettingsWidget.addConfirmListener(
                givenEvent -> {

                    final ConnectorsSettingsWidget.ConfirmEvent event = givenEvent;

                    // Leaves the window open and focuses the name field, so an empty name never
                    // reaches the service.
                    if (!nameField.isValid()) {
                        UiUtils.showRequiredIfFieldEmpty(nameField, "Name must not be empty");
                        nameField.focus();
                        return;
                    }

                    if (Objects.isNull(connectorConfigGroup.getId())) {

                        // creating

                        final List<ConnectorConfig> connectorsToCreate = event.getUpdatedConnectorConfigs()
                                .stream()
                                .filter(config -> config.getType() == ConnectorType.SSH || config.getType()
                                        == ConnectorType.TELNET)
                                .collect(Collectors.toList());

                        final ConnectorGroupCreateDto createDto = ConnectorGroupCreateDto.builder()
                                .name(nameField.getValue())
                                .description(descriptionField.getValue())
                                .tagName(selectedTag.getName())
                                .connectorCreateDtoCollection(ConnectorUtils.translateToCreateDto(connectorsToCreate))
                                .build();

                        try {
                            this.settingsService.createConnectorGroupConfigGroup(createDto);
                        } catch (ConnectorGroupCreateException e) {
                            UiUtils.showNotification("Creation failed", e.getMessage(),
                                    Notification.Type.HUMANIZED_MESSAGE);
                            return;
                        }

                        UiUtils.showNotification("Info", "Connector group has been saved",
                                Notification.Type.HUMANIZED_MESSAGE);

                        // The window is closed before the success listener runs, and the listener
                        // receives the window itself.
                        this.close();
                        this.successClickListener.accept(this);
                    } else {

                        // updating

                        final ConnectorGroupUpdateDto updateDto = ConnectorGroupUpdateDto.builder()
                                .id(connectorConfigGroup.getId())
                                .name(nameField.getValue())
                                .description(descriptionField.getValue())
                                .connectorUpdateDtoCollection(
                                        ConnectorUtils.translateToUpdateDto(event.getUpdatedConnectorConfigs()))
                                .build();

                        try {
                            this.settingsService.updateConnectorGroupConfig(updateDto);
                        } catch (ConnectorGroupUpdateException e) {
                            UiUtils.showNotification("Update failed", e.getMessage(),
                                    Notification.Type.HUMANIZED_MESSAGE);
                            return;
                        }

                        UiUtils.showNotification("Info", "Connector group has been updated",
                                Notification.Type.HUMANIZED_MESSAGE);
                        this.close();
                        this.successClickListener.accept(this);
                    }
                });

        // The form fields are centred above the connector settings widget, and the window width
        // follows the content.
        final MVerticalLayout content = new MVerticalLayout()
                .withSpacing(false)
                .withWidthUndefined()
                .add(new MFormLayout()
                        .with(nameField)
                        .with(descriptionField)
                        .with(tagComboBox), Alignment.TOP_CENTER)
                .add(connectorsSettingsWidget);

        this.setContent(content);

        UiUtils.showWindow(this, UI.getCurrent());
    }

    public void setSuccessClickListener(Consumer<Object> successClickListener) {
        this.successClickListener = successClickListener;
    }
}
