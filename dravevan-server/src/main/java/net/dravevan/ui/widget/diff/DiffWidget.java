/*
 * Shows the line diff of two backups under a bar of options. diff sorts the pair so the older
 * backup becomes the original, creates a fresh option bar and two info panels, then renders. Each
 * option change calls doDiff again. doDiff builds a new unified or split container, decodes both
 * backups as UTF-8, optionally filters dynamic content, and replaces the panel's contents. The
 * option bar's popup can send the same diff through the backup service, with settings taken from
 * the current checkboxes.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import net.dravevan.business.backup.filters.text.TextBackupFilterUtils;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.schema.Backup;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.widget.notification.NotificationSendResultRepresentation;
import net.dravevan.ui.widget.sender.SendNotificationPopup;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class DiffWidget extends CustomComponent {

    /**
     * Created anew on each diff call, so all options return to their defaults: unified mode, only
     * changed lines on, empty lines not ignored, dynamic filtering on.
     */
    private OptionWidget options;

    private DiffEntityInfoWidget origInfoWidget;

    private DiffEntityInfoWidget revInfoWidget;

    private Backup original;

    private Backup revised;

    private final VaadinBackupService backupService;

    private final VaadinNotificationsService notificationsService;

    public DiffWidget(VaadinBackupService backupService, VaadinNotificationsService notificationsService) {

        this.backupService = backupService;
        this.notificationsService = notificationsService;

        this.setCompositionRoot(
                new MPanel()
                        .withStyleName("diff-widget")
                        .withContent(new MVerticalLayout())
        );
    }

    /**
     * Relies on the constructor's structure, a panel whose content is a vertical layout; changing
     * that structure breaks these casts.
     */
    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) ((MPanel) this.getCompositionRoot()).getContent();
    }

    /**
     * Orders the two backups by creation time and renders their diff.
     */
    public void diff(Backup backupOne, Backup backupTwo) {
        // The backup with the strictly smaller createTime becomes the original; when the times are
        // equal, backupTwo is used as the original.
        if (backupOne.getCreateTime() < backupTwo.getCreateTime()) {
            original = backupOne;
            revised = backupTwo;
        } else {
            original = backupTwo;
            revised = backupOne;
        }
        options = new OptionWidget();
        origInfoWidget = new DiffEntityInfoWidget(original);
        revInfoWidget = new DiffEntityInfoWidget(revised);

        doDiff();
    }

    /**
     * Rebuilds the whole view from the current options each time; it reads the options field, so
     * it must not run before diff has assigned it.
     */
    private void doDiff() {

        DiffContainer diffContainer;
        boolean prefixed = false;

        // Unified view renders changed lines with prefixes; split view shows the two sides in
        // separate columns without them.
        if (options.isUnified()) {
            diffContainer = new UnifiedDiffContainer();
            prefixed = true;
        } else {
            diffContainer = new SplitDiffContainer();
        }
        diffContainer.addOriginalLinesInfo(origInfoWidget);
        diffContainer.addRevisedLinesInfo(revInfoWidget);

        // Context is 2 lines when only changed lines are shown; otherwise -1 is passed.
        DiffContext diffContext = DiffContext
                .builder()
                .contextSize(options.isShowOnlyChangedLines() ? 2 : -1)
                .changePrefixed(prefixed)
                .ignoreEmptyLines(options.isIgnoreEmptyLines())
                .changeLinesByBlock(true)
                .build();

        String origBackup = new String(original.getBytesBackup(), StandardCharsets.UTF_8);
        String revBackup = new String(revised.getBytesBackup(), StandardCharsets.UTF_8);

        // Filtering uses each backup's own device type, so the two sides may be filtered by
        // different rules.
        if (options.isFilterDynamicContent()) {
            origBackup = TextBackupFilterUtils.filterDynamicContent(original.getDevice().getType(), origBackup);
            revBackup = TextBackupFilterUtils.filterDynamicContent(revised.getDevice().getType(), revBackup);
        }

        diffContainer.render(origBackup, revBackup, diffContext);

        MVerticalLayout mainLayout = getMainLayout();
        // Clearing first means repeated renders replace the old container instead of stacking
        // under it.
        mainLayout.removeAllComponents();
        mainLayout
                .add(options)
                .add(diffContainer);
    }

    private class OptionWidget extends CustomComponent {

        private static final String UNIFIED_MODE = "Unified";

        private static final String SPLIT_MODE = "Split";

        private final OptionGroup modesOptionGroup;

        private final MCheckBox onlyChangedCheckBox;

        private final MCheckBox ignoreEmptyLinesCheckBox;

        private final MCheckBox filterDynamicContentCheckBox;

        private final SendNotificationPopup sendDiffPopup;

        private OptionWidget() {

            // One listener is shared by the mode group and all three checkboxes, so any option
            // change triggers a full re-render.
            Property.ValueChangeListener valueChangeListener = (Property.ValueChangeListener & Serializable) event -> doDiff();

            sendDiffPopup = new SendNotificationPopup(notificationsService,
                    SendNotificationPopup.Configuration.builder()
                            .supportSender(SenderType.EMAIL)
                            .supportSender(SenderType.SLACK)
                            .popupCaption("Send diff")
                            .descriptionHtml("<span>Please select senders to send diff.</span>")
                            .build(), senderTargets -> {
                // This local options shadows the outer field inside the lambda and holds only send
                // settings built from the current checkboxes.
                final DiffSendOptions options = new DiffSendOptions(isShowOnlyChangedLines(), isIgnoreEmptyLines(), true, isFilterDynamicContent());
                // The context size is null when only changed lines are chosen and 0 otherwise.
                options.setContextSize(isShowOnlyChangedLines() ? null : 0);
                final NotificationSendResult result = backupService.sendDiff(senderTargets, original, revised, options);
                UiUtils.showNotification("Diff send result", NotificationSendResultRepresentation.toHtml(result), Notification.Type.ASSISTIVE_NOTIFICATION);
            });

            modesOptionGroup = new OptionGroup();
            modesOptionGroup.addItems(UNIFIED_MODE, SPLIT_MODE);
            // The selection is made before the listener is added; otherwise doDiff would run
            // during construction, while the outer options field is not yet assigned.
            modesOptionGroup.select(UNIFIED_MODE);
            modesOptionGroup.setNullSelectionAllowed(false);
            modesOptionGroup.addStyleName("horizontal");
            modesOptionGroup.addValueChangeListener(valueChangeListener);

            // withValue comes before withValueChangeListener for the same reason: setting the
            // initial value must not trigger doDiff during construction.
            onlyChangedCheckBox = new MCheckBox()
                    .withCaption("Only changed lines")
                    .withValue(true)
                    .withValueChangeListener(valueChangeListener);

            ignoreEmptyLinesCheckBox = new MCheckBox()
                    .withCaption("Ignore empty lines")
                    .withValueChangeListener(valueChangeListener);

            filterDynamicContentCheckBox = new MCheckBox()
                    .withCaption("Filter dynamic content")
                    .withValue(true)
                    .withValueChangeListener(valueChangeListener);

            setCompositionRoot(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("controls")
                    .add(modesOptionGroup)
                    .add(new MCssLayout().withWidth("1px").withStyleName("separator-horizontal"))
                    .add(onlyChangedCheckBox)
                    .add(ignoreEmptyLinesCheckBox)
                    .add(filterDynamicContentCheckBox)
                    .add(new MButton()
                            .withCaption("Send diff")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                openSendPopup();
                            })
                    )
                    .add(sendDiffPopup)
            );
        }

        private boolean isUnified() {
            return modesOptionGroup.isSelected(UNIFIED_MODE);
        }

        private boolean isShowOnlyChangedLines() {
            return onlyChangedCheckBox.isChecked();
        }

        private boolean isIgnoreEmptyLines() {
            return ignoreEmptyLinesCheckBox.isChecked();
        }

        private boolean isFilterDynamicContent() {
            return filterDynamicContentCheckBox.isChecked();
        }

        private void openSendPopup() {
            sendDiffPopup.setPopupVisible(true);
        }

    }
}
