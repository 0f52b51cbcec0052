/*
 * A prompt panel that asks for one line of text, either plain or masked, and sends it to a confirm
 * or decline listener. The constructor builds the input and two button rows; the title,
 * description and error alert are inserted later, in that order above them, by index arithmetic.
 * Clicking Confirm blocks empty input and shows a required marker instead of calling the listener.
 * Typing or clearing removes the alert and marker, and, when the hide flags are set, shows or
 * hides each button according to whether the text is empty.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;

import java.io.Serializable;
import java.util.EventObject;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.DeclineListener;
import net.dravevan.common.ui.UiUtils;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

public class InputConfirmationWidget extends MCssLayout {

    private MCssLayout alertContainer;
    private ConfirmListener<InputEvent> confirmListener;
    private DeclineListener<InputEvent> declineListener;
    private MLabel titleLabel;
    private MLabel descriptionLabel;
    private AbstractTextField input;
    private MButton confirmBtn;
    private MButton declineBtn;
    /**
     * Both flags start false, so both buttons stay visible until a hide…OnEmptyInput method turns
     * a flag on.
     */
    private boolean hideConfirmButtonOnEmptyInput = false;
    private boolean hideDeclineButtonOnEmptyInput = false;
    /**
     * Only the Confirm click reads this message; setInputRequiredMessage changes it, while
     * setRequiredMessage sets the field's own required error instead.
     */
    private String requiredMessage;
    private MLabel alertMessageLabel = new MLabel();

    public InputConfirmationWidget(boolean secureInput) {
        this.requiredMessage = "Input cannot be empty !";
        addStyleName("input-widget");
        withResponsive(true).withFullWidth();

        if (secureInput) {
            input = new MPasswordField();
        } else {
            input = new MTextField();
        }

        // Removes any earlier alert first. Empty input gets the required marker and no listener
        // call; otherwise, if a listener is set, it receives the current value.
        confirmBtn = new FButton("Confirm").withListener((Button.ClickListener & Serializable) (event) -> {
            hideIncorrectInputDescription();
            if (input.isEmpty()) {
                UiUtils.showRequiredIfFieldEmpty(input, requiredMessage);
            } else if (null != confirmListener) {
                confirmListener.onConfirm(new InputEvent(this, input.getValue()));
            }
        });
        // Decline does not check for empty input and passes whatever value is present, possibly an
        // empty one.
        declineBtn = new FButton("Decline").withListener((Button.ClickListener & Serializable) (event) -> {
            if (null != declineListener) {
                declineListener.onDecline(new InputEvent(this, input.getValue()));
            }
        });

        FieldEvents.TextChangeListener clearRequiredListener = UiUtils.getClearRequiredListener();

        //Setting required
        this.input.setRequired(true);

        this.input.setWidth("100%");

        //Hiding messages on new character input
        this.input.addTextChangeListener(clearRequiredListener);
        // Uses event.getText(), the text currently being typed, because during a text change the
        // field's value may not be updated yet.
        this.input.addTextChangeListener(
                (FieldEvents.TextChangeListener & Serializable) event -> {
                    UiUtils.hideRequiredIfNeeded((AbstractField<?>) event.getSource());
                    hideIncorrectInputDescription();

                    if (hideDeclineButtonOnEmptyInput) declineBtn.setVisible(!event.getText().isEmpty());
                    if (hideConfirmButtonOnEmptyInput) confirmBtn.setVisible(!event.getText().isEmpty());
                }
        );

        alertMessageLabel.withStyleName("message-error");
        // Built once and kept detached; showErrorMessage inserts it and
        // hideIncorrectInputDescription removes it again.
        alertContainer = new MCssLayout(alertMessageLabel).add(alertMessageLabel);

        // Input first, then controls; optional parts are later inserted at indexes in front of
        // these two.
        add(new MCssLayout().withStyleName("input")
                .add(input));
        add(new MCssLayout().withStyleName("controls")
                .add(declineBtn)
                .add(confirmBtn));
    }

    /**
     * Removes all earlier validators, so at most the one passed here is active at a time.
     */
    public void setInputValidator(Validator validator) {
        input.removeAllValidators();
        input.addValidator(validator);
    }

    public void setInputMaxLength(int maxLength) {
        this.input.setMaxLength(maxLength);
    }

    /**
     * Creates the label on first use at index 0 and reuses it afterwards; the title is inserted
     * inside h2 tags and rendered as HTML.
     */
    public void setTitle(String title) {
        if (this.titleLabel == null) {
            this.titleLabel = createField();
            addComponent(titleLabel, 0);
        }
        this.titleLabel.setValue("<h2>" + title + "</h2>");
    }

    public void setRequiredMessage(String message) {
        input.setRequiredError(message);
    }

    /**
     * Applies the flag at once: with true and empty input the button is hidden, otherwise it is
     * shown. Later text changes keep it updated.
     */
    public void hideConfirmByttonOnEmptyInput(boolean hide) {
        hideConfirmButtonOnEmptyInput = hide;
        if (hide && this.input.isEmpty()) {
            this.confirmBtn.setVisible(false);
        } else {
            this.confirmBtn.setVisible(true);
        }
    }

    public void hideDeclineButtonOnEmptyInput(boolean hide) {
        hideDeclineButtonOnEmptyInput = hide;
        if (hide && this.input.isEmpty()) {
            this.declineBtn.setVisible(false);
        } else {
            this.declineBtn.setVisible(true);
        }
    }

    public void setDeclineButtonVisible(boolean visible) {
        this.declineBtn.setVisible(visible);
    }

    /**
     * Passes the argument straight to setVisible, so true shows the Confirm button and false hides
     * it.
     */
    public void hideConfirmButton(boolean visible) {
        this.confirmBtn.setVisible(visible);
    }

    public void setConfirmButtonCaption(String caption) {
        confirmBtn.setCaption(caption);
    }

    public void setDeclineButtonCaption(String caption) {
        declineBtn.setCaption(caption);
    }

    public void setDescriptionAsHtml(String html) {
        if (descriptionLabel == null) {
            descriptionLabel = createField();

            // The description goes right after the title. For example, with a title present its
            // index is 0, giving position 1; if the title was never created, getComponentIndex
            // returns -1 and the position is 0.
            int index = 0;
            index += getComponentIndex(titleLabel) == -1 ? 0 : 1;
            addComponent(descriptionLabel, index);
        }
        descriptionLabel.setValue(html);
    }

    /**
     * Builds the HTML label, with undefined size, that is shared by the title and description.
     */
    private MLabel createField() {
        MLabel field;
        field = new MLabel();
        field.setContentMode(ContentMode.HTML);
        field.setSizeUndefined();
        field.addStyleName("white-space-break");
        return field;
    }

    /**
     * After clear() the value is empty, so each button whose hide flag is set ends up hidden.
     * Focus returns to the input so the user can type again.
     */
    public void clearInput() {
        this.input.clear();
        UiUtils.hideRequiredIfNeeded((AbstractField<?>) this.input);
        hideIncorrectInputDescription();
        if (hideDeclineButtonOnEmptyInput) declineBtn.setVisible(!input.getValue().isEmpty());
        if (hideConfirmButtonOnEmptyInput) confirmBtn.setVisible(!input.getValue().isEmpty());
        this.input.focus();
    }

    private void hideIncorrectInputDescription() {
        removeComponent(alertContainer);
    }

    public String getInput() {
        return input.getValue();
    }

    public void setInputCaption(String caption) {
        this.input.setCaption(caption);
    }

    public void setInputRequiredMessage(String message) {
        this.requiredMessage = message;
    }

    /**
     * Sets the text first, so a new message also shows when the alert is already displayed.
     */
    public void showErrorMessage(String message) {
        alertMessageLabel.setValue(message);
        if (getComponentIndex(alertMessageLabel) == -1) {

            //Alert is added after the title and description
            int index = 0;
            index += getComponentIndex(titleLabel) == -1 ? 0 : 1;
            index += getComponentIndex(descriptionLabel) == -1 ? 0 : 1;
            addComponent(alertContainer, index);
        }
        input.focus();
    }

    public void setConfirmListener(ConfirmListener<InputEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setDeclineListener(DeclineListener<InputEvent> declineListener) {
        this.declineListener = declineListener;
    }

    /**
     * Inner class whose source is this widget; it carries the value read at the moment of the
     * click.
     */
    public class InputEvent extends EventObject {

        private final String input;

        InputEvent(Object source, String input) {
            super(source);
            this.input = input;
        }

        public String getInput() {
            return input;
        }
    }

}
