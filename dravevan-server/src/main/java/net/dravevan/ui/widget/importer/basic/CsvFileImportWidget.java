/*
 * Lets a user upload a CSV file of devices and hands its whole text, plus an ignore-header flag,
 * to an import callback. build creates the controls and must run before disableWidget.
 * setOpsDeclaration must be called before the button is clicked, since the click handler reads the
 * callback from it. The upload is held in memory and read into one string, and the field and
 * checkbox are reset whether or not the read succeeds. Splitting the text into lines and fields is
 * left to the callback.
 */
package net.dravevan.ui.widget.importer.basic;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.UploadField;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.AbstractWidget;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class CsvFileImportWidget extends AbstractWidget {

    private static final Logger log = LoggerFactory.getLogger(CsvFileImportWidget.class);

    private OpsDeclaration opsDeclaration;

    private UploadField uploadField;
    private MButton csvUploadBtn;
    private CheckBox ignoreHeaderCheckBox;

    public CsvFileImportWidget(Role role) {
        super(role);
    }

    /**
     * For read-only roles this does nothing, because build already disabled the controls. For
     * other roles it toggles the upload field and button, and leaves the checkbox as it is.
     */
    public void disableWidget(boolean disable) {
        if (getRole() != Role.READ_ONLY) {
            uploadField.setEnabled(!disable);
            csvUploadBtn.setEnabled(!disable);
        }
    }

    @Override
    public void build() {
        removeAllComponents();

        MLabel csvInfoLabel = new MLabel("The CSV file should contain one device per line, in the following format:" +
                "<div>device1_address,comment1<br/>" +
                "device2_address,comment2</div><br/>" +
                "You can optionally ignore the header (1st line) of the .csv file.")
                .withContentMode(ContentMode.HTML);
        uploadField = new UploadField(UploadField.StorageMode.MEMORY);
        uploadField.setAttachmentMaxSize(Integer.MAX_VALUE);

        //10 mb
        uploadField.setAttachmentMaxSize(1024 * 1024 * 10);
        // 1024 * 1024 * 10 is 10,485,760 bytes, the 10 MB named in this text.
        uploadField.setAttachmentMaxSizeText("Maximum file size is 10 MB");

        uploadField.setWidth(100, Sizeable.Unit.PERCENTAGE);
        uploadField.addStyleName("horizontal");

        ignoreHeaderCheckBox = new CheckBox("Ignore .csv file header (1st line of file)");
        csvUploadBtn = new FButton("Import devices").withListener((Button.ClickListener & Serializable) event -> {
            if (uploadField.isUploading()) {
                UiUtils.showNotification("Uploading", "Please wait for uploading finish", Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            String fileName = uploadField.getLastFileName();
            // No file has been uploaded yet, so the click does nothing.
            if (fileName == null) {
                return;
            }

            InputStream inputStream = uploadField.getContentAsStream();
            // The test looks only at the name and is case-sensitive, so "list.CSV" is refused. The
            // field is cleared so the next upload starts fresh.
            if (!fileName.endsWith(".csv")) {
                uploadField.clear();
                UiUtils.showNotification("Info",
                        "Sorry, currently supporting only .csv file format.",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            String fileString;
            // Read before the try because the finally block resets the checkbox to unchecked.
            boolean ignoreHeader = ignoreHeaderCheckBox.getValue();
            try {
                // Bytes are decoded with the JVM's default charset, so the same file can read
                // differently on servers with different defaults.
                fileString = IOUtils.toString(inputStream, Charset.defaultCharset());
            } catch (IOException e) {
                log.debug("Failed to covert input stream to string. Reason = '{}'", e.getMessage());
                UiUtils.showNotification("Error", "Unable to load file.", Notification.Type.ERROR_MESSAGE);
                return;
            } finally {
                // Runs on both success and error, leaving the widget ready for a new file either
                // way.
                uploadField.clear();
                ignoreHeaderCheckBox.setValue(false);
            }

            // Reached only after a successful read, and it needs opsDeclaration to have been set.
            opsDeclaration.importOp.importNow(fileString, ignoreHeader);
        });

        add(csvInfoLabel);
        add(new MHorizontalLayout().add(uploadField));
        add(ignoreHeaderCheckBox);
        add(csvUploadBtn);

        withSpacing(true);
        withSizeUndefined();

        if (getRole() == Role.READ_ONLY) {
            ignoreHeaderCheckBox.setReadOnly(true);
            csvUploadBtn.setEnabled(false);
            uploadField.setEnabled(false);
        }
    }

    public void setOpsDeclaration(OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    @FunctionalInterface
    public interface ImportOp {
        void importNow(String fileContent, boolean ignoreHeader);
    }

    /**
     * Holds the import callback; the widget reads the private field directly, which Java allows
     * from the enclosing class.
     */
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
