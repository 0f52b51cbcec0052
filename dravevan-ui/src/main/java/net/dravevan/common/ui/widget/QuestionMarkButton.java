/*
 * Icon-only help button that, once withHintWindow has been called, opens a non-resizable window
 * with the given caption and HTML-rendered hint text at the point where the user clicked.
 * closeWindow closes that window if one was created.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class QuestionMarkButton extends FButton {

   private FWindow window;

   public QuestionMarkButton withHintWindow(String windowCaption, String hint) {
      addStyleName("question-mark-button");
      this.window = new FWindow();
      this.window.setContent(new MVerticalLayout()
            .add(new Component[]{new MLabel().withContent(hint).withContentMode(ContentMode.HTML)}));
      this.window.withCaption(windowCaption);
      this.window.setResizable(false);
      this.window.addStyleName("question-mark-window");
      this.withIcon(FontAwesome.QUESTION_CIRCLE).withStyleName("icon-only").withListener((Button.ClickListener & Serializable) event -> {
         // The window is placed at the click's client coordinates before it is shown.
         this.window.setPosition(event.getClientX(), event.getClientY());
         UiUtils.showWindow(this.window, this.getUI(), false);
      });
      return this;
   }

   public void closeWindow() {
      // Does nothing when withHintWindow was never called.
      if (Objects.nonNull(this.window)) {
         this.window.close();
      }
   }
}
