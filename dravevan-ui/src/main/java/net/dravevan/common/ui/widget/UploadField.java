/*
 * Extends the easy-uploads field with a progress bar, an upload-in-progress flag, a file-size
 * limit and a cancel callback. The constructor reads the superclass's Upload component
 * reflectively, and later calls go through it. buildDefaulLayout replaces the root layout's
 * component at index 1 with its own progress bar container; uploadStarted shows that container and
 * uploadFinished hides it. updateProgress fills the bar, or clears the field and shows a warning
 * when the reported size is over the limit or zero.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Upload;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;

import org.apache.commons.io.FileUtils;

public class UploadField extends org.vaadin.easyuploads.UploadField {

   private Upload upload;
   private ProgressBar progressBar;

   private CssLayout progressBarContainer;

   private boolean uploading = false;

   /**
    * Only one cancel listener is kept; each call to addCancelListener replaces the earlier one.
    */
   private CancelListener cancelListener;

   // maximum attachment size in bytes
   private int attachmentMaxSize = -1;

   //Default text
   private String attachmentMaxSizeText = "Max allowed attachment size is %s.";

   public UploadField(StorageMode mode) {
      super(mode);

      // the superclass keeps its Upload component in a private field, read it reflectively
      try {
         Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
         Field field = fields[3];
         field.setAccessible(true);
         this.upload = (Upload) field.get(this);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e.getMessage());
      }

      this.addStyleName("upload-container");
   }

   /**
    * Registered on the inner Upload, so it sees file selection changes made there.
    */
   public void addChangeListener(Upload.ChangeListener listener) {
      this.upload.addChangeListener(listener);
   }

   public void addCancelListener(CancelListener listener) {
      this.cancelListener = listener;
   }

   @Override
   protected void attachDeleteButton(Button button) {
      super.attachDeleteButton(button);

      // The cancel hook is added only when the button has exactly one click listener after the
      // superclass call, and only if a cancel listener was set before this runs.
      if (Objects.nonNull(this.cancelListener) && button.getListeners(Button.ClickEvent.class).size() == 1) {

         button.addClickListener((Button.ClickListener & Serializable) event -> {
            this.cancelListener.fileCanceled();
         });
      }
   }

   @Override
   protected String getDisplayDetails() {
      String lastFileName = this.getLastFileName();
      // Example: a 30-character name becomes its first 19 characters plus "...", 22 characters in
      // all; names of up to 22 characters are returned unchanged.
      if (lastFileName.length() > 22) {
         return lastFileName.substring(0, 19) + "...";
      }
      return lastFileName;
   }

   @Override
   public void clear() {
      // A running upload is interrupted before the superclass clears the stored value.
      if (this.upload.isUploading()) {
         this.upload.interruptUpload();
      }

      super.clear();
      updateDisplay();
   }

   @Override
   protected void buildDefaulLayout() {
      super.buildDefaulLayout();

      int index = 1;

      // The bar and its container are created once and reused on later layout rebuilds, each time
      // reset to 0 and hidden.
      if (this.progressBar == null) {
         this.progressBar = new ProgressBar();
         this.progressBarContainer = new CssLayout(progressBar);
         this.progressBarContainer.addStyleName("progress-bar-container");
      }
      this.progressBar.setValue(0f);
      this.progressBarContainer.setVisible(false);

      // The component at index 1 is removed and the container is inserted at the same index,
      // keeping the layout order.
      Component progressIndicator = this.getRootLayout().getComponent(index);
      this.getRootLayout().removeComponent(progressIndicator);
      this.getRootLayout().addComponent(this.progressBarContainer, index);
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.upload.setEnabled(enabled);
   }

   @Override
   protected void updateDisplay() {
      super.updateDisplay();
   }

   @Override
   public void uploadStarted(Upload.StartedEvent event) {
      this.uploading = true;
      this.progressBarContainer.setVisible(true);
   }

   @Override
   public void uploadFinished(Upload.FinishedEvent event) {
      uploading = false;
      super.uploadFinished(event);
      this.progressBarContainer.setVisible(false);
   }

   public void updateProgress(long readBytes, long contentLength) {

      // Example: with a limit of 1048576 and a content length of 2000000, the field is cleared and
      // the warning shows the limit as display text such as "1 MB".
      if (this.attachmentMaxSize >= 0 && contentLength > this.attachmentMaxSize) {
         this.clear();

         String maxSize = FileUtils.byteCountToDisplaySize(attachmentMaxSize);
         UiUtils.showNotification("Warning", String.format(this.attachmentMaxSizeText, maxSize), Notification.Type.WARNING_MESSAGE);

         return;
      }

      // A zero length is rejected after the size check, and returning here also avoids dividing by
      // zero below.
      if (contentLength == 0) {
         this.clear();

         UiUtils.showNotification("Warning", "Attachment cannot be empty.", Notification.Type.WARNING_MESSAGE);

         return;
      }

      // Example: 512 of 2048 bytes read sets the bar to 0.25.
      this.progressBar.setValue((float) readBytes / (float) contentLength);
   }

   public boolean isUploading() {
      return this.uploading;
   }

   @FunctionalInterface
   public interface CancelListener {
      void fileCanceled();
   }

   /**
    * Writes the same limit as setAttachmentMaxSize, in bytes.
    */
   public void setMaxFileSize(int maxFileSize) {
      this.attachmentMaxSize = maxFileSize;
   }

   public void setAttachmentMaxSize(int attachmentMaxSize) {
      this.attachmentMaxSize = attachmentMaxSize;
   }

   public void setAttachmentMaxSizeText(String attachmentMaxSizeText) {
      this.attachmentMaxSizeText = attachmentMaxSizeText;
   }
}
