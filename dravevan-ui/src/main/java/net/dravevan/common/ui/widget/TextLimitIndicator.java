/*
 * Places a text field at full width above a right-aligned label showing the current character
 * count against a given maximum, for example "12/200". The label is set once at construction, then
 * updated on each text change and value change of the field. The maximum is only displayed;
 * nothing here limits the input.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Component;

import java.io.Serializable;

import org.springframework.util.StringUtils;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

public class TextLimitIndicator extends MCssLayout {

   private static final String FORMAT = "%s/%s";

   private MLabel indicator = new MLabel().withWidthUndefined();

   private int maxLength;

   public TextLimitIndicator(int maxLength, AbstractTextField textField) {
      this.maxLength = maxLength;
      this.withStyleName("full-width");
      textField.setWidth("100%");
      this.add(new Component[]{textField});
      this.add(new Component[]{new MCssLayout().withStyleName("full-width", "text-right").add(new Component[]{indicator})});
      // Shows the count of any value the field already holds; an unset field shows "0/max".
      updateValue(getLength((String) textField.getValue()));
      textField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable)
            event -> updateValue(getLength(event.getText())));
      textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
         String value = (String) event.getProperty().getValue();
         updateValue(getLength(value));
      });
   }

   /**
    * Null and "" both count as 0.
    */
   private int getLength(String value) {
      return StringUtils.isEmpty(value) ? 0 : value.length();
   }

   private void updateValue(int length) {
      this.indicator.setValue(String.format(TextLimitIndicator.FORMAT, length, maxLength));
   }

   /**
    * Sets the label to 0 without touching the text field, so the caller clears the field.
    */
   public void reset() {
      updateValue(0);
   }
}
