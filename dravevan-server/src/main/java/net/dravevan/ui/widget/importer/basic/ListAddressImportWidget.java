/*
 * Takes a pasted list of device addresses and passes the trimmed text to an import callback. build
 * must run before disableWidget, and setOpsDeclaration must be called before the button is
 * clicked. Splitting on commas or semicolons and dropping spaces, as the label describes, is left
 * to the callback.
 */
package net.dravevan.ui.widget.importer.basic;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.TextArea;

import java.io.Serializable;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;

public class ListAddressImportWidget extends AbstractWidget {

    private OpsDeclaration opsDeclaration;

    private TextArea deviceInputArea;
    private MButton importBtn;

    public ListAddressImportWidget(Role role) {
        super(role);
    }

    /**
     * For read-only roles nothing changes, since build already locked the controls.
     */
    public void disableWidget(boolean disable) {
        if (getRole() != Role.READ_ONLY) {
            deviceInputArea.setEnabled(!disable);
            importBtn.setEnabled(!disable);
        }
    }

    @Override
    public void build() {
        removeAllComponents();

        MLabel listAddressInfoLabel = new MLabel("Paste a list of device addresses separated with a comma or semicolon." +
                " Any spaces will automatically be ignored..<br>Example: <q>10.0.0.1" +
                "<b>, </b>10.0.0.2<b>; </b>10.2.0.1<b>; </b>host.domain.tld</q>.")
                .withContentMode(ContentMode.HTML);

        deviceInputArea = new TextArea();

        deviceInputArea.setRequired(true);
        deviceInputArea.setHeight(16, Sizeable.Unit.REM);
        deviceInputArea.setWidth(22, Sizeable.Unit.REM);

        importBtn = new FButton("Import devices").withListener((Button.ClickListener & Serializable) event -> {
            // The area is required, so empty input fails validation and shows the required message
            // instead of importing.
            if (deviceInputArea.isValid()) {
                opsDeclaration.importOp.importNow(deviceInputArea.getValue().trim());
            } else {
                UiUtils.showRequiredIfFieldEmpty(deviceInputArea, "Address list cannot be empty.");
            }
        });

        add(listAddressInfoLabel);
        add(deviceInputArea);
        add(importBtn);

        withSpacing(true);
        withSizeUndefined();

        // Read-only users can see the area but not edit it, and with the button disabled no import
        // can start.
        if (getRole() == Role.READ_ONLY) {
            deviceInputArea.setReadOnly(true);
            importBtn.setEnabled(false);
        }
    }

    public void setOpsDeclaration(OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    @FunctionalInterface
    public interface ImportOp {
        void importNow(String addresses);
    }

    public static class OpsDeclaration {

        private final ImportOp importOp;

        public ImportOp getImportOp() {
            return importOp;
        }

        public OpsDeclaration(ImportOp importOp) {
            this.importOp = importOp;
        }

    }

}
