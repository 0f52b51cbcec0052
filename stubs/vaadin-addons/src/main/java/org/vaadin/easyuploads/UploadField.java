// Stands in for the EasyUploads add-on's UploadField (org.vaadin.easyuploads): a field holding one uploaded file,
// kept in memory (value byte[]) or in a temporary file (value File). The layout is the upload button, a progress
// indicator and the file details with a delete button, in this order.
// Subclasses rely on the Upload being the 4th declared field of this class: keep the field order.
package org.vaadin.easyuploads;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Upload;
import com.vaadin.ui.themes.ValoTheme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class UploadField extends CustomField<Object> implements Upload.Receiver, Upload.StartedListener,
        Upload.FinishedListener, Upload.ProgressListener {

    public enum StorageMode {
        FILE, MEMORY
    }

    private final StorageMode storageMode;
    private final HorizontalLayout rootLayout;
    private final ProgressBar progress;
    private final Upload upload;
    private final Label display;
    private final Button deleteButton;
    private boolean layoutBuilt;
    private String lastFileName;
    private String receivingFileName;
    private ByteArrayOutputStream memoryBuffer;
    private File receivingFile;

    public UploadField(StorageMode storageMode) {
        this.storageMode = storageMode;
        this.rootLayout = new HorizontalLayout();
        this.rootLayout.setSpacing(true);
        this.rootLayout.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        this.progress = new ProgressBar();
        this.upload = new Upload(null, this);
        this.upload.setButtonCaption("Choose file");
        this.upload.setImmediate(true);
        this.upload.addStartedListener(this);
        this.upload.addFinishedListener(this);
        this.upload.addProgressListener(this);
        this.display = new Label();
        this.deleteButton = new Button("Delete", (Button.ClickListener) event -> clear());
        this.deleteButton.addStyleName(ValoTheme.BUTTON_SMALL);
    }

    @Override
    protected Component initContent() {
        buildDefaulLayout();
        layoutBuilt = true;
        updateDisplay();
        return rootLayout;
    }

    @Override
    public Class<?> getType() {
        return storageMode == StorageMode.FILE ? File.class : byte[].class;
    }

    /**
     * Fills the root layout: upload button (0), progress indicator (1), file details (2).
     */
    protected void buildDefaulLayout() {
        rootLayout.removeAllComponents();
        progress.setVisible(false);
        rootLayout.addComponents(upload, progress, display);
    }

    protected AbstractOrderedLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Shows the details of the file held (and the delete button), or nothing.
     */
    protected void updateDisplay() {
        if (!layoutBuilt) {
            return;
        }
        if (getValue() != null) {
            display.setValue(getDisplayDetails());
            display.setVisible(true);
            attachDeleteButton(deleteButton);
        } else {
            display.setValue(null);
            display.setVisible(false);
            rootLayout.removeComponent(deleteButton);
        }
    }

    protected String getDisplayDetails() {
        return lastFileName;
    }

    protected void attachDeleteButton(Button button) {
        if (button.getParent() != rootLayout) {
            rootLayout.addComponent(button);
        }
    }

    public String getLastFileName() {
        return lastFileName;
    }

    /**
     * The content of the file held, or null.
     */
    public InputStream getContentAsStream() {
        Object value = getValue();
        if (value instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) value);
        }
        if (value instanceof File) {
            try {
                return new FileInputStream((File) value);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        }
        return null;
    }

    /**
     * Drops the file held.
     */
    @Override
    public void clear() {
        Object value = getValue();
        setValue(null);
        if (value instanceof File) {
            ((File) value).delete();
        }
        lastFileName = null;
        updateDisplay();
    }

    @Override
    public void focus() {
        upload.focus();
    }

    /* Upload.Receiver */

    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        receivingFileName = filename;
        if (storageMode == StorageMode.FILE) {
            try {
                receivingFile = File.createTempFile("upload", ".tmp");
                receivingFile.deleteOnExit();
                return new FileOutputStream(receivingFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        memoryBuffer = new ByteArrayOutputStream();
        return memoryBuffer;
    }

    /* Upload listeners */

    @Override
    public void uploadStarted(Upload.StartedEvent event) {
        progress.setValue(0f);
        progress.setVisible(true);
    }

    @Override
    public void updateProgress(long readBytes, long contentLength) {
        if (contentLength > 0) {
            progress.setValue((float) readBytes / (float) contentLength);
        }
    }

    /**
     * Also called for failed (e.g. interrupted) uploads, which leave the field as it was.
     */
    @Override
    public void uploadFinished(Upload.FinishedEvent event) {
        progress.setVisible(false);
        if (event instanceof Upload.FailedEvent) {
            if (receivingFile != null) {
                receivingFile.delete();
            }
        } else {
            Object previous = getValue();
            lastFileName = receivingFileName;
            setValue(storageMode == StorageMode.FILE ? receivingFile : memoryBuffer.toByteArray());
            if (previous instanceof File && previous != receivingFile) {
                ((File) previous).delete();
            }
        }
        receivingFile = null;
        memoryBuffer = null;
        receivingFileName = null;
        updateDisplay();
    }
}
