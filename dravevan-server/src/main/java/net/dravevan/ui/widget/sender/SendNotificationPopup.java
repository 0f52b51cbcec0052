/*
 * Builds a popup in which the user picks notification senders and, where a sender supports it,
 * edits the recipient before sending. The constructor adds one row per sender status the service
 * reports whose type appears in the Configuration's supported set. All rows and the Send button
 * share one ComponentStateProcessor, which each row calls when its inputs change. Showing or
 * hiding the popup through setPopupVisible unchecks every row and re-applies the rules. Send
 * passes the checked rows to the SendConfirmListener as NotificationSenderTarget objects and then
 * hides the popup.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SendNotificationPopup extends PopupView {

    /**
     * Holds one entry per displayed sender row. Because this is a HashSet, the order of targets
     * handed to the listener does not follow the display order of the rows.
     */
    private final Set<NotificationSenderStatusLayout> senderStatusLayouts = new HashSet<>();

    private final SendConfirmListener confirmListener;
    /**
     * Shared with every sender row, which registers its own rules here before the Send button's
     * rule is added at the end of the constructor.
     */
    private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    public SendNotificationPopup(VaadinNotificationsService service, Configuration configuration, SendConfirmListener confirmListener) {
        super("", new MVerticalLayout());
        this.confirmListener = confirmListener;

        // Keeps the popup open when the pointer leaves it, so the user can work through the
        // recipient fields.
        setHideOnMouseOut(false);
        // The cast holds because the super call passes an MVerticalLayout as the popup content.
        final MVerticalLayout contentLayout = (MVerticalLayout) getContent().getPopupComponent();
        contentLayout.addStyleName("send-notification-popup");

        contentLayout.add(new MLabel()
                .withValue("<h3>" + configuration.getPopupCaption() + "</h3>")
                .withContentMode(ContentMode.HTML)
                .withStyleName("text-center"));

        contentLayout.add(
                new MLabel()
                        .withFullWidth()
                        .withValue(configuration.getDescriptionHtml())
                        .withStyleName("white-space-break", "text-center")
                        .withContentMode(ContentMode.HTML)
        );

        contentLayout.add(new SeparatorHorizontal(), Alignment.MIDDLE_CENTER);
        // Keeps only statuses whose type is in supportSenders. For example, with supportSenders
        // {EMAIL}, a SLACK status gets no row.
        service.getSenderStatuses().stream()
                .filter(senderStatus -> configuration.getSupportSenders().contains(senderStatus.getSenderType()))
                .forEach(senderStatus -> createNotificationSenderLayout(contentLayout, senderStatus, stateProcessor));
        contentLayout.add(new SeparatorHorizontal(), Alignment.MIDDLE_CENTER);

        // Starts disabled because no row is checked yet; the rule registered below enables it
        // later.
        final MButton sendBtn = new FButton("Send")
                .withEnabled(false)
                .withListener((Button.ClickListener & Serializable) event -> {
                    send();
                });

        contentLayout.add(
                new MHorizontalLayout()
                        .add(new MButton("Cancel").withListener((Button.ClickListener & Serializable) event -> {
                            setPopupVisible(false);
                        }))
                        .add(sendBtn),
                Alignment.MIDDLE_CENTER
        );

        // Send is enabled only when at least one row is checked and every checked row's recipient
        // passes validation. For example, a valid Slack row plus an email row holding an invalid
        // address keeps Send disabled.
        stateProcessor.add(
                sendBtn,
                new ComponentStateProcessor.ConditionExecutor(() -> areAllConfigurationsValid() && isAtLeastOneSenderSelected(), sendBtn::setEnabled)
        );
    }

    @Override
    public void setPopupVisible(boolean visible) {
        // Unchecking a box that is already unchecked may fire no value change. For that reason
        // apply is called explicitly, so the button and recipient fields always match the reset
        // state.
        senderStatusLayouts.forEach(NotificationSenderStatusLayout::toDefault);
        stateProcessor.apply();
        super.setPopupVisible(visible);
    }

    private boolean areAllConfigurationsValid() {
        // On an empty set this returns true, but isAtLeastOneSenderSelected is then false, so Send
        // stays disabled.
        return senderStatusLayouts.stream()
                .allMatch(NotificationSenderStatusLayout::isConfigurationValid);
    }

    private boolean isAtLeastOneSenderSelected() {
        return senderStatusLayouts.stream()
                .anyMatch(NotificationSenderStatusLayout::isSelected);
    }

    private void send() {
        // Only checked rows become targets. The recipient is null for senders that do not support
        // one.
        final List<NotificationSenderTarget> senderTargets = senderStatusLayouts.stream()
                .filter(NotificationSenderStatusLayout::isSelected)
                .map(layout -> NotificationSenderTarget.builder()
                        .senderType(layout.getSenderStatus().getSenderType())
                        .recipient(layout.getRecipient())
                        .build())
                .collect(Collectors.toList());
        confirmListener.onConfirm(senderTargets);
        // Hiding goes through the override above, which also resets every row.
        setPopupVisible(false);
    }

    private void createNotificationSenderLayout(MVerticalLayout contentLayout, NotificationSenderStatus senderStatus, ComponentStateProcessor stateProcessor) {
        final NotificationSenderStatusLayout layout = new NotificationSenderStatusLayout(senderStatus, stateProcessor);
        senderStatusLayouts.add(layout);
        contentLayout.add(layout);
    }

    @FunctionalInterface
    public interface SendConfirmListener {
        void onConfirm(List<NotificationSenderTarget> senderTargets);
    }

    @Getter
    @Builder
    public static class Configuration {
        @Singular
        private Set<SenderType> supportSenders;
        private String popupCaption;
        private String descriptionHtml;
    }

    private static class NotificationSenderStatusLayout extends MHorizontalLayout {
        private final NotificationSenderStatus senderStatus;
        private final MCheckBox selectedCheckBox = new MCheckBox().withStyleName("margin-top", "s");
        private final MTextField recipientField = new MTextField();

        public NotificationSenderStatusLayout(NotificationSenderStatus senderStatus, ComponentStateProcessor stateProcessor) {
            this.senderStatus = senderStatus;

            add(selectedCheckBox);
            selectedCheckBox.setCaption(senderStatus.getSenderType().getName());
            selectedCheckBox.setWidth("100px");

            // A row takes one of three forms: configured with a recipient field, configured with
            // only a checkbox, or unconfigured with a disabled checkbox and a link to the
            // settings.
            if (senderStatus.isConfigured()) {
                if (senderStatus.isSupportRecipient()) {
                    // The field starts disabled with the status's default recipient. The rule
                    // added below enables it only while the box is checked.
                    recipientField.setEnabled(false);
                    recipientField.setValue(senderStatus.getRecipient());
                    recipientField.addValidator(SenderRecipientValidatorFactory.INSTANCE.getValidator(senderStatus.getSenderType()));
                    // Re-applying the rules on every recipient change lets the Send button follow
                    // the field's validity.
                    recipientField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> stateProcessor.apply());

                    add(new MHorizontalLayout()
                            .withWidth("300px")
                            .add(new MLabel().withWidth("100px").withStyleName("text-right").withValue(senderStatus.getRecipientAttributeName()))
                            .add(recipientField, 1f));
                    stateProcessor.add(
                            recipientField,
                            new ComponentStateProcessor.ConditionExecutor(selectedCheckBox::isChecked, recipientField::setEnabled)
                    );

                    // Checking or unchecking re-applies the rules, which toggles this field and
                    // the Send button. Unchecking also puts the default recipient back, discarding
                    // any edits.
                    selectedCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                        stateProcessor.apply();
                        boolean checked = (boolean) event.getProperty().getValue();
                        if (!checked) {
                            recipientField.setValue(senderStatus.getRecipient());
                        }
                    });
                }
            } else {
                // An unconfigured sender cannot be checked, so it never becomes a target.
                selectedCheckBox.setEnabled(false);
                final String navigationLink = UiUtils.getLink("menu/settings/notifications");
                add(new MLabel().withContentMode(ContentMode.HTML)
                        .withValue("<span>" + senderStatus.getSenderType().getName() + " is not configured. Go to <a href=\"" + navigationLink + "\">configuration</a>.</span>"));
            }

        }

        boolean isConfigurationValid() {
            // An unchecked row counts as valid whatever its field holds. For rows without
            // recipient support, the field never gets a validator.
            return !selectedCheckBox.isChecked() || recipientField.isValid();
        }

        boolean isSelected() {
            return selectedCheckBox.isChecked();
        }

        String getRecipient() {
            // Senders without recipient support return null even if the field holds text.
            if (senderStatus.isSupportRecipient()) {
                return recipientField.getValue();
            } else {
                return null;
            }
        }

        void toDefault() {
            selectedCheckBox.setValue(false);
        }

        public NotificationSenderStatus getSenderStatus() {
            return senderStatus;
        }
    }
}
