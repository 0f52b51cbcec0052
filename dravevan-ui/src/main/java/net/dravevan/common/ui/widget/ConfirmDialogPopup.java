/*
 * Yes/No confirmation popup that only renders the dialog and reports clicks; the caller decides
 * what each answer does. The private constructor builds the layout tree and wires the buttons.
 * Callers then set the title, description, captions and a DialogClickHandler, and call show and
 * close to toggle popup visibility. Both buttons and the Enter shortcut end in the handler, which
 * receives the dialog so it can close it.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.vaadin.viritin.button.MButton;

/**
 * Basic component displaying customizable confirmation dialog which ask user for action. Component is not
 * including any actions, but only user interface.
 */
public class ConfirmDialogPopup extends PopupView {

    /**
     * Null until set; clicks made before then do nothing.
     */
    private DialogClickHandler dialogClickHandler;

    private VerticalLayout confirmDialog;

    private Label dialogTitle = new Label();
    private Label dialogDescription = new Label();
    private HorizontalLayout buttonsHolder = new HorizontalLayout();
    private VerticalLayout dialogFooter = new VerticalLayout();

    private MButton noB = new FButton().withCaption("No");
    private MButton yesB = new FButton().withCaption("Yes");


    public ConfirmDialogPopup() {
        this(new VerticalLayout());
    }

    /**
     * Taking the layout as a parameter lets the same instance go both to the PopupView constructor
     * and into confirmDialog, since a field cannot be read before super returns; the null is the
     * popup's minimized text.
     */
    private ConfirmDialogPopup(@SuppressWarnings({"SameParameterValue", "ParameterHidesMemberVariable"}) VerticalLayout content) {
        super(null, content);
        this.confirmDialog = content;
        build();
        registerHandlers();
    }

    private void build() {
        dialogTitle.setContentMode(ContentMode.HTML);
        dialogDescription.setContentMode(ContentMode.HTML);

        // Keeps the popup open when the pointer leaves it.
        setHideOnMouseOut(false);
        confirmDialog.addComponent(dialogTitle);
        confirmDialog.addComponent(dialogDescription);
        confirmDialog.addComponent(dialogFooter);

        buttonsHolder.setSpacing(true);
        buttonsHolder.addComponent(noB);
        buttonsHolder.addComponent(yesB);
        buttonsHolder.setComponentAlignment(noB, Alignment.TOP_RIGHT);
        buttonsHolder.setComponentAlignment(yesB, Alignment.TOP_RIGHT);

        // Top margin only, separating the buttons from the description.
        dialogFooter.setMargin(new MarginInfo(true, false, false, false));
        dialogFooter.addComponent(buttonsHolder);
        dialogFooter.setSizeFull();
        dialogFooter.setComponentAlignment(buttonsHolder, Alignment.MIDDLE_RIGHT);

        confirmDialog.setMargin(true);
        confirmDialog.addStyleName("confirm-dialog");
        confirmDialog.setSizeUndefined();
        dialogTitle.setSizeUndefined();
        dialogDescription.setSizeUndefined();
    }

    private void registerHandlers() {
        // The intersection cast makes the lambda Serializable, since Vaadin components may be
        // serialized with the session.
        yesB.addClickListener((Button.ClickListener & Serializable) event -> {
            if (dialogClickHandler != null) {
                dialogClickHandler.onYesClick(this);
            }
        });

        noB.addClickListener((Button.ClickListener & Serializable) event -> {
            if (dialogClickHandler != null) {
                dialogClickHandler.onNoClick(this);
            }
        });

        // Enter calls yesB.click(), which runs the same click listener as a mouse press, so
        // confirming by keyboard reaches onYesClick too.
        ShortcutListener enterListener = new ShortcutListener("enter shortcut", ShortcutAction.KeyCode.ENTER, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                yesB.click();
            }
        };

        yesB.addShortcutListener(enterListener);
    }

    public void setTitle(String title) {
        // The title is wrapped in an h2 and rendered as HTML, so any markup in it is interpreted
        // rather than shown as text.
        dialogTitle.setValue(String.format("<h2>%s</h2>", title));

    }

    public void setDescription(String descriptionHtml) {
        dialogDescription.setValue(descriptionHtml);
    }

    public void setYesButtonText(String text) {
        yesB.setCaption(text);
    }

    public void setNoButtonText(String text) {
        noB.setCaption(text);
    }

    public void setDialogClickHandler(DialogClickHandler clickHandler) {
        this.dialogClickHandler = clickHandler;
    }

    public void show() {
        ConfirmDialogPopup.this.setPopupVisible(true);
    }

    public void close() {
        ConfirmDialogPopup.this.setPopupVisible(false);
    }

    public void removeFooter() {
        // Removing the footer takes both buttons with it, leaving no Yes or No button in the
        // dialog.
        confirmDialog.removeComponent(dialogFooter);
    }

    public void removeHeader() {
        confirmDialog.removeComponent(dialogTitle);
    }

    public interface DialogClickHandler {

        void onYesClick(ConfirmDialogPopup dialog);

        void onNoClick(ConfirmDialogPopup dialog);

    }

}
