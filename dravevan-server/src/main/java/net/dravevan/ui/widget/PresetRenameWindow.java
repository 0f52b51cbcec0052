/*
 * Shows a non-resizable dialog prefilled with a preset's name and description, with length limits
 * supplied by the caller. Both fields are bound to an inner bean through a bean field group. OK
 * acts only when the group validates; it then passes the bean's values to the caller's RenameOp
 * and closes. Cancel just closes without calling it.
 */
package net.dravevan.ui.widget;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Generic window for renaming presets.
 *
 */
public class PresetRenameWindow extends FWindow {

    public PresetRenameWindow(
            final String name,
            final String description,
            final int nameLength,
            final int descriptionLength,
            final RenameOp op) {
        super();

        this.withCaption("Rename: " + name);
        // The caption is plain text, not HTML, so a name containing markup is shown literally.
        this.withCaptionAsHtml(false);
        this.withResizable(false);

        this.withStyleName("preset-rename-window");

        MTextField nameField =
                new MTextField("Name")
                        .withValue(name)
                        .withFullWidth()
                        .withRequired(true)
                        .withRequiredError("Preset name is required");

        // Limits come from the caller, which keeps the window usable for different kinds of
        // presets.
        nameField.setMaxLength(nameLength);

        NTextArea descriptionArea =
                new NTextArea("Description").withValue(description).withFullWidth();

        descriptionArea.setMaxLength(descriptionLength);
        descriptionArea.setRows(2);

        // The bean starts with the incoming name and description; errors for initially empty
        // fields are hidden, and the name's required rule is what gates OK.
        MBeanFieldGroup<Bean> binder = new MBeanFieldGroup<>(Bean.class);
        binder.bind(nameField, "name");
        binder.bind(descriptionArea, "description");
        binder.setItemDataSource(new Bean(name, description));
        binder.hideInitialEmpyFieldValidationErrors();
        binder.withEagerValidation();

        FButton cancelBtn =
                new FButton("Cancel").withListener((Button.ClickListener & Serializable) event -> close());

        FButton okBtn =
                new FButton("OK").withListener((Button.ClickListener & Serializable) event -> {
                    // An invalid form, such as an emptied name, leaves the window open and skips
                    // the rename callback.
                    if (binder.isValid()) {
                        Bean bean = binder.getItemDataSource().getBean();

                        // The callback receives the edited values from the bean; an exception
                        // thrown from it stops the window from closing.
                        op.rename(bean.getName(), bean.getDescription());

                        this.close();
                    }
                });

        this.setContent(
                new MVerticalLayout()
                        .add(nameField)
                        .add(descriptionArea)
                        .add(
                                new MHorizontalLayout().add(cancelBtn).add(okBtn),
                                Alignment.MIDDLE_RIGHT));
    }

    @FunctionalInterface
    public interface RenameOp {

        /**
         * Implemented by the caller to apply the new name and description.
         */
        void rename(String newName, String newDescription);
    }

    /**
     * Property holder for the field group; its property names match the "name" and "description"
     * bind calls.
     */
    public class Bean {

        private String name;

        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Bean() {
        }

        public Bean(final String name, final String description) {
            this.name = name;
            this.description = description;
        }
    }
}
