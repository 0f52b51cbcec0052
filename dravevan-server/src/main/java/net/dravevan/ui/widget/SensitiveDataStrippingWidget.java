/*
 * Builds the settings screen for stripping sensitive data from configuration backups. It has a
 * combo box with a save button for the system-wide default, and a grid of tags whose selected rows
 * can be set to default, always strip or never strip. build() chooses the layout by role:
 * administrators get editable controls, operators get the same widgets disabled, and read-only
 * users get only a no-permission notice. The save button is enabled only while the combo box
 * selection differs from initialPolicy, which is set when the widget is built and again after each
 * save. Tag created and removed events refresh the grid once it exists.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.List;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.Group;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.ui.converter.StrippingPolicyConverter;
import net.dravevan.ui.support.SecurityUtils;
import net.dravevan.unsorted.event.TagCreatedEvent;
import net.dravevan.unsorted.event.TagRemovedEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Manages configuration backups data stripping.
 */
public class SensitiveDataStrippingWidget extends AbstractWidget implements EventListener<DravevanEvent> {

    /**
     * These strings are both the combo box item ids and the captions the user sees. The value
     * change listener switches on them, and the save handler turns STRIP_POLICY into true.
     */
    private static final String STRIP_POLICY = "Strip";
    private static final String DO_NOT_STRIP_POLICY = "Do not strip";

    private final VaadinSettingsService vaadinSettingsService;
    private final VaadinTagService vaadinTagService;

    /**
     * The grid stays null until doBuild runs, and for read-only users it is never built; onEvent
     * checks for this.
     */
    private GridWidget<Tag> gridWidget;
    private Button saveButton;

    // used to track whether policy has changed to enable/disable saving button based on that
    private String initialPolicy;

    public SensitiveDataStrippingWidget(VaadinTagService vaadinTagService, VaadinSettingsService vaadinSettingsService,
            Role role) {
        // The role is kept by AbstractWidget and read back through getRole() in build(). The
        // services are used later by doBuild and by the grid's entity provider.
        super(role);
        this.vaadinTagService = vaadinTagService;
        this.vaadinSettingsService = vaadinSettingsService;
    }

    @Override
    public void build() {
        // Clearing first lets build() be called again without stacking a second copy of every
        // widget.
        this.removeAllComponents();

        switch (getRole()) {
            case ADMINISTRATOR:
                doBuild(false);
                break;
            case OPERATOR:
                doBuild(true);
                break;
            case READ_ONLY:
                this.add(noPermission());
                break;
            // Any Role constant not listed above lands here, so adding a role means adding a case.
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    @Override
    public void onEvent(DravevanEvent event) {
        // Only tag creation and removal change the grid's rows; every other DravevanEvent is
        // ignored. The null check covers events that arrive before build() or for a read-only
        // user.
        if (gridWidget != null && (event instanceof TagCreatedEvent || event instanceof TagRemovedEvent)) {
            gridWidget.refreshRows();
        }
    }

    /**
     * Listeners are attached before the initial select, so that select fires the value change
     * listener. That fills the description label, and because initialPolicy is already set, it
     * compares equal and leaves save disabled.
     */
    private void doBuild(boolean readOnly) {
        SystemSettings systemSettings = vaadinSettingsService.getSystemSettings();

        // set default policy widgets
        this.add(new MLabel().withContent("Default sensitive data stripping policy"));

        MLabel policyDescriptionLabel = new MLabel()
                .withWidthUndefined()
                .withStyleName("white-space-break", "margin-left");

        // No text input and no null selection keep the value to one of the two policy strings,
        // which the listener's cast and switch depend on.
        ComboBox stripPolicyComboBox = new ComboBox();
        stripPolicyComboBox.setTextInputAllowed(false);
        stripPolicyComboBox.setNullSelectionAllowed(false);
        stripPolicyComboBox.addStyleName("margin-right");
        stripPolicyComboBox.addItems(STRIP_POLICY, DO_NOT_STRIP_POLICY);

        // isSelected(STRIP_POLICY) becomes the boolean sent to the service, so "Strip" saves true
        // and "Do not strip" saves false. The new value then becomes initialPolicy, so later
        // changes are measured against what was just saved.
        saveButton = new FButton().withEnabled(false).withCaption("Save").withListener((Button.ClickListener & Serializable)event -> {
            vaadinSettingsService.updateStripSensitiveData(stripPolicyComboBox.isSelected(STRIP_POLICY));

            UiUtils.showNotification("INFO", "Policy has been changed.", Notification.Type.HUMANIZED_MESSAGE);
            saveButton.setEnabled(false);

            // to track whether policy has changed
            this.initialPolicy = stripPolicyComboBox.getValue().toString();
        });

        stripPolicyComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            String newPolicy = (String)event.getProperty().getValue();

            // There is no default case; any other value would leave the label text unchanged.
            switch (newPolicy) {
                case STRIP_POLICY:
                    policyDescriptionLabel.setValue("Sensitive data will be stripped from configurations");
                    break;
                case DO_NOT_STRIP_POLICY:
                    policyDescriptionLabel.setValue("Sensitive data will NOT be stripped from configurations");
                    break;
            }

            // compare current selection with initial one
            saveButton.setEnabled(!newPolicy.equals(this.initialPolicy));
        });

        // Every setting other than ALWAYS_STRIP_DATA, including DEFAULT and NEVER_STRIP_DATA, is
        // shown as "Do not strip".
        if (systemSettings.getStripSensitiveDataPolicy() == BackupStrippingPolicy.ALWAYS_STRIP_DATA) {
            this.initialPolicy = STRIP_POLICY;
            stripPolicyComboBox.select(STRIP_POLICY);
        } else {
            this.initialPolicy = DO_NOT_STRIP_POLICY;
            stripPolicyComboBox.select(DO_NOT_STRIP_POLICY);
        }

        // With the combo box disabled the value cannot change, so the save button, created
        // disabled, stays disabled for operators.
        if (readOnly) {
            // do not change policy
            stripPolicyComboBox.setEnabled(false);
        }

        this.add(new MCssLayout()
                .add(stripPolicyComboBox)
                .add(policyDescriptionLabel));

        this.add(saveButton);

        // WIDGETS FOR PER-TAG POLICY
        this.add(new MLabel()
                .withContentMode(ContentMode.HTML)
                .withContent("<p>You can override the default stripping policy on a per-Tag basis.<br>" +
                        "(managed Tags and which devices belong to which Tag in the \"Device tags\" screen)" +
                        "<p>Per-Tag configuration has higher priority than the default configuration.<br>" +
                        "If multiple tags define conflicting policies for a device, \"Strip\" (the more secure option)" +
                        " will be used.</p>"));

        // Kept in the field so onEvent can refresh the rows when tags are created or removed.
        gridWidget = getTagGridWidget(readOnly);
        this.add(gridWidget);
    }

    /**
     * The provider reads the logged-in account's group on every call, so both the paging and the
     * count are limited to that group's tags.
     */
    private GridWidget<Tag> getTagGridWidget(boolean readOnly) {
        GridWidget<Tag> grid = new GridWidget<>(Tag.class, new EntityProvider<Tag>() {
            @Override
            public List<Tag> getEntities(String filter, Pageable pageable) {
                Group group = SecurityUtils.getLoggedAccount().getGroup();
                return vaadinTagService.pageTagsIncludeStripSensitiveData(
                        group, filter, pageable);
            }

            @Override
            public int size(String filter) {
                Group group = SecurityUtils.getLoggedAccount().getGroup();
                // The count is narrowed to int to fit the provider's size(String) signature.
                return (int)vaadinTagService.countTagsIncludeStripSensitiveData(
                        group, filter);
            }
        });

        grid.addColumns(new ColumnSpec("name", "Tag"), new ColumnSpec("stripSensitiveDataPolicy", "Stripping policy",
                new StrippingPolicyConverter()));

        // Each of the three header buttons applies one policy to all selected tags and then
        // refreshes the rows. The buttons start disabled when readOnly is set, and each is added
        // with a condition built from !readOnly and DefinedConditions.SELECTION_POSITIVE.
        grid.addHeaderComponent(new FButton()
                        .withEnabled(!readOnly)
                        .withCaption("Use default")
                        .withListener((Button.ClickListener & Serializable)event -> {
                            List<Tag> tags = grid.getSelectedEntities();
                            // DEFAULT clears the tag's own override, so the tag falls back to the
                            // default policy described above.
                            vaadinTagService.updateStripingPolicy(tags, BackupStrippingPolicy.DEFAULT);

                            grid.refreshRows();
                        }),
                new MultiCondition().add((ComponentCondition)() -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        grid.addHeaderComponent(new FButton()
                        .withEnabled(!readOnly)
                        .withCaption("Always strip data")
                        .withListener((Button.ClickListener & Serializable)event -> {
                            List<Tag> tags = grid.getSelectedEntities();

                            vaadinTagService.updateStripingPolicy(tags, BackupStrippingPolicy.ALWAYS_STRIP_DATA);
                            grid.refreshRows();
                        }),
                new MultiCondition().add((ComponentCondition)() -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        grid.addHeaderComponent(new FButton()
                        .withEnabled(!readOnly)
                        .withCaption("Never strip data")
                        .withListener((Button.ClickListener & Serializable)event -> {
                            List<Tag> tags = grid.getSelectedEntities();
                            vaadinTagService.updateStripingPolicy(tags, BackupStrippingPolicy.NEVER_STRIP_DATA);

                            grid.refreshRows();
                        }),
                new MultiCondition().add((ComponentCondition)() -> !readOnly)
                        .add(DefinedConditions.SELECTION_POSITIVE));

        grid.addSearchField();

        // Multi-selection lets getSelectedEntities return several tags, so one click can update
        // them all.
        grid.withMultiSelectionModel();

        return grid;
    }
}
