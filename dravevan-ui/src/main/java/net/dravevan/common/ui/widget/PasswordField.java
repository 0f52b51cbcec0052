/*
 * Wraps a masked password input and a plain text input, only one visible at a time, and a checkbox
 * that swaps them and copies the typed value from the field being hidden to the one being shown.
 * Value reads, modification checks, validation and focus all go to whichever inner field is
 * visible. Validators added through the field are first kept in a pending set and attached to both
 * inner fields on the next isValid call. reset moves the attached validators back into that set
 * and returns the widget to its masked, empty state.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.Field;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Field for passwords that can be shown in a readable form
 */
public class PasswordField extends CustomField<String> {

   /**
    * Caption used when the constructor receives a null caption.
    */
   private static final String PASSWORD = "Password";

   private static final String SHOW_PASSWORD = "Show password";

   /**
    * Masked input, visible at start and whenever the checkbox is unchecked.
    */
   private final com.vaadin.ui.PasswordField secretPasswordField;

   /**
    * Readable input, hidden at start and shown only while the checkbox is checked.
    */
   private final TextField readablePasswordField;

   /**
    * Its value change listener is the only place besides reset that switches which inner field is
    * visible.
    */
   private final MCheckBox showPasswordCheckbox;

   // whether the visible field should get focus when validation fails
   private boolean focus = false;

   /**
    * validators not yet applied to the inner fields,
    * they are added to both fields on the next validation
    */
   private Set<Validator> cachedValidators;

   public PasswordField() {
      this(null);
   }

   public PasswordField(String caption) {

      // A null caption falls back to "Password"; an empty string is kept as given.
      setCaption(caption == null ? PASSWORD : caption);
      addStyleName("custom-password-field");

      this.secretPasswordField = new MPasswordField();
      this.readablePasswordField = new MTextField().withVisible(false);

      // Visibility is switched before the value is copied, so the forwarding wrappers from
      // addValueChangeListener see the receiving field as visible and pass on the copy when it
      // changes the value.
      this.showPasswordCheckbox = new MCheckBox(SHOW_PASSWORD).withValueChangeListener(new Property.ValueChangeListener() {
         @Override
         public void valueChange(Property.ValueChangeEvent event) {

            if (showPasswordCheckbox.getValue()) {
               secretPasswordField.setVisible(false);
               readablePasswordField.setVisible(true);

               readablePasswordField.setValue(secretPasswordField.getValue());

               setFocusDelegate(readablePasswordField);
            } else {
               readablePasswordField.setVisible(false);
               secretPasswordField.setVisible(true);

               secretPasswordField.setValue(readablePasswordField.getValue());

               setFocusDelegate(secretPasswordField);
            }
         }
      });

      // The focus delegate starts on the masked field because that field is the one shown first.
      setFocusDelegate(this.secretPasswordField);
   }

   @Override
   public Class<? extends String> getType() {
      return String.class;
   }

   @Override
   protected Component initContent() {

      // Both inputs sit in the layout at once and only their visibility changes, so toggling needs
      // no rebuild of the layout.
      return new MVerticalLayout(this.secretPasswordField, this.readablePasswordField, showPasswordCheckbox)
            .withMargin(false);
   }

   /**
    * Goes through the checkbox so that its listener performs the swap and the value copy.
    */
   public void showPassword(boolean show) {
      this.showPasswordCheckbox.setValue(show);
   }

   public PasswordField withImmediate(boolean immediate) {
      this.setImmediate(immediate);
      return this;
   }

   /**
    * Both inner fields get the same setting, so a toggle does not change when input is sent to the
    * server.
    */
   @Override
   public void setImmediate(boolean immediate) {
      this.secretPasswordField.setImmediate(immediate);
      this.readablePasswordField.setImmediate(immediate);
      super.setImmediate(immediate);
   }

   public PasswordField withFullWidth() {
      this.withWidth("100%");
      return this;
   }

   public PasswordField withWidth(String width) {
      this.setWidth("100%");
      this.secretPasswordField.setWidth(width);
      this.readablePasswordField.setWidth(width);
      return this;
   }

   /**
    * When true, a failed isValid moves keyboard focus to the visible inner field.
    */
   public PasswordField withValidationFocus(boolean focus) {
      this.focus = focus;
      return this;
   }

   /**
    * Validators are only collected here; the set keeps a repeated instance once, and nothing is
    * attached until isValid runs.
    */
   public PasswordField withValidators(@NonNull Validator... validators) {
      if (this.cachedValidators == null) {
         this.cachedValidators = new HashSet<>();
      }
      this.cachedValidators.addAll(Arrays.asList(validators));
      return this;
   }

   /**
    * Clears only validators already attached; pending ones in the set remain and are attached on
    * the next isValid.
    */
   public void removeAllValidators() {
      this.secretPasswordField.removeAllValidators();
      this.readablePasswordField.removeAllValidators();
   }

   /**
    * Deferred like withValidators, so the validator takes effect at the next isValid.
    */
   public void addValidator(Validator validator) {
      this.withValidators(validator);
   }

   public PasswordField withRequired(boolean required) {
      this.setRequired(required);
      // Turning required off also removes any error styling left from an earlier check.
      if (!required) {
         hideErrorHighlight();
      }
      return this;
   }

   public PasswordField withRequiredError(String errorMessage) {
      this.setRequiredError(errorMessage);
      return this;
   }

   /**
    * Runs a full validation right away, which attaches pending validators, updates the highlight
    * and may move focus if withValidationFocus(true) was set.
    */
   @Override
   public void setRequiredError(String requiredMessage) {
      super.setRequiredError(requiredMessage);
      this.isValid();
   }

   /**
    * The same data source is bound to both inner fields and to the wrapper, so either visible
    * field reads and writes the same property.
    */
   @Override
   public void setPropertyDataSource(Property newDataSource) {
      this.secretPasswordField.setPropertyDataSource(newDataSource);
      this.readablePasswordField.setPropertyDataSource(newDataSource);
      super.setPropertyDataSource(newDataSource);
   }

   @Override
   public String getValue() {

      // The hidden field may hold a stale value, so the visible one decides the result.
      return getField().getValue(); // value of the currently visible field
   }

   /**
    * Both fields are set so the value is shown whichever way the checkbox stands.
    */
   public PasswordField withValue(String value) {
      this.secretPasswordField.setValue(value);
      this.readablePasswordField.setValue(value);
      return this;
   }

   /**
    * Clears values and error styling but leaves attached and pending validators in place.
    */
   public void clear() {
      this.secretPasswordField.clear();
      this.readablePasswordField.clear();
      this.hideErrorHighlight();
   }

   /**
    * Reports the visible field only; a change made while the other field was shown is seen only
    * after the value is copied on a toggle.
    */
   public boolean isModified() {
      return getField().isModified();
   }

   @Override
   public void setBuffered(boolean buffered) {
      this.secretPasswordField.setBuffered(buffered);
      this.readablePasswordField.setBuffered(buffered);
      super.setBuffered(buffered);
   }

   @Override
   public void setEnabled(boolean enabled) {
      // The checkbox is included so a disabled field cannot be toggled between masked and
      // readable.
      this.secretPasswordField.setEnabled(enabled);
      this.readablePasswordField.setEnabled(enabled);
      this.showPasswordCheckbox.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   @Override
   public void setReadOnly(boolean readOnly) {
      this.secretPasswordField.setReadOnly(readOnly);
      this.readablePasswordField.setReadOnly(readOnly);
      this.showPasswordCheckbox.setReadOnly(readOnly);
      super.setReadOnly(readOnly);
   }

   /**
    * Pending validators go onto both inner fields, not only the visible one, so a later toggle
    * keeps the same rules; the set is then emptied so each validator is attached once.
    */
   @Override
   public boolean isValid() {

      // apply cached validators first
      if (this.cachedValidators != null && !this.cachedValidators.isEmpty()) {
         for (Validator validator : this.cachedValidators) {
            this.readablePasswordField.addValidator(validator);
            this.secretPasswordField.addValidator(validator);
         }
         this.cachedValidators.clear();
      }

      boolean valid;
      // Only the visible inner field is checked, and focus moves to it on failure when the focus
      // flag is set.
      if (this.showPasswordCheckbox.getValue()) {
         valid = this.isRequired() && !this.readablePasswordField.isEmpty() && this.readablePasswordField.isValid();
         if (!valid && focus) {
            this.readablePasswordField.focus();
         }
      } else {
         valid = this.isRequired() && !this.secretPasswordField.isEmpty() && this.secretPasswordField.isValid();
         if (!valid && focus) {
            this.secretPasswordField.focus();
         }
      }

      // Example: an invalid, required field with required error "Enter a password" gets the three
      // error styles; with a null or empty required error the styles are removed even though the
      // result is false.
      if (!valid && this.isRequired() && this.getRequiredError() != null && !this.getRequiredError().isEmpty()) {
         this.showErrorHighlight();
      } else {
         this.hideErrorHighlight();
      }

      return valid;
   }

   /**
    * Follows the checkbox state instead of calling the focus delegate directly.
    */
   public void focus() {
      if (this.showPasswordCheckbox.getValue()) {
         this.readablePasswordField.focus();
      } else {
         this.secretPasswordField.focus();
      }
   }

   /**
    * The listener is registered on both inner fields, and each wrapper forwards only while its own
    * field is visible, so the hidden field's updates (such as from withValue) do not notify; the
    * forwarded event's source is this widget, and the intersection cast makes the lambda
    * serializable.
    */
   @Override
   public void addValueChangeListener(Property.ValueChangeListener listener) {

      this.readablePasswordField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
         if (this.readablePasswordField.isVisible())
            listener.valueChange(new Field.ValueChangeEvent(PasswordField.this));
      });
      this.secretPasswordField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
         if (this.secretPasswordField.isVisible())
            listener.valueChange(new Field.ValueChangeEvent(PasswordField.this));
      });
   }

   /**
    * Unlike value changes, text changes are forwarded from both fields without a visibility check;
    * each is rewrapped so its source is this widget while the text and cursor position come from
    * the original event.
    */
   public void addTextChangeListener(FieldEvents.TextChangeListener listener) {
      this.readablePasswordField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
         FieldEvents.TextChangeEvent myEvent = new FieldEvents.TextChangeEvent(PasswordField.this) {
            @Override
            public String getText() {
               return event.getText();
            }

            @Override
            public int getCursorPosition() {
               return event.getCursorPosition();
            }
         };
         listener.textChange(myEvent);
      });
      this.secretPasswordField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
         FieldEvents.TextChangeEvent myEvent = new FieldEvents.TextChangeEvent(PasswordField.this) {
            @Override
            public String getText() {
               return event.getText();
            }

            @Override
            public int getCursorPosition() {
               return event.getCursorPosition();
            }
         };
         listener.textChange(myEvent);
      });
   }

   @Override
   public Property getPropertyDataSource() {
      return super.getPropertyDataSource();
   }

   /**
    * Null and "" both count as empty, judged on the visible field's value.
    */
   public boolean isEmpty() {
      return this.getValue() == null || this.getValue().isEmpty();
   }

   /**
    * Validators are read from the readable field only; the set drops duplicates, and they are
    * reattached to both fields on the next isValid.
    */
   public void reset() {
      final Collection<Validator> validators = this.readablePasswordField.getValidators();
      if (this.cachedValidators == null) {
         this.cachedValidators = new HashSet<>();
      }
      this.cachedValidators.addAll(validators);

      this.readablePasswordField.removeAllValidators();
      this.secretPasswordField.removeAllValidators();

      // Visibility and values are reset directly; the checkbox listener then fires only if the box
      // was checked, and it just copies the already cleared value to the masked field.
      this.readablePasswordField.setVisible(false);
      this.readablePasswordField.clear();
      this.secretPasswordField.setVisible(true);
      this.secretPasswordField.clear();
      this.showPasswordCheckbox.setValue(false);
   }

   /**
    * The same style names go on both fields so the highlight stays visible after a toggle.
    */
   private void showErrorHighlight() {
      this.secretPasswordField.addStyleName("v-textfield-required");
      this.secretPasswordField.addStyleName("v-required");
      this.secretPasswordField.addStyleName("v-textfield-error");

      this.readablePasswordField.addStyleName("v-textfield-required");
      this.readablePasswordField.addStyleName("v-required");
      this.readablePasswordField.addStyleName("v-textfield-error");
   }

   private void hideErrorHighlight() {
      this.secretPasswordField.removeStyleName("v-textfield-required");
      this.secretPasswordField.removeStyleName("v-required");
      this.secretPasswordField.removeStyleName("v-textfield-error");

      this.readablePasswordField.removeStyleName("v-textfield-required");
      this.readablePasswordField.removeStyleName("v-required");
      this.readablePasswordField.removeStyleName("v-textfield-error");
   }

   /**
    * Visibility decides which field is used, matching the state set by the checkbox listener and
    * reset.
    */
   private AbstractField<String> getField() {
      return this.readablePasswordField.isVisible() ? this.readablePasswordField : this.secretPasswordField;
   }
}
