/*
 * Holds one mail attachment's file name, MIME type and bytes, plus an input stream over those
 * bytes. The stream is created once and then reused, so after one reader consumes it, later calls
 * return the same exhausted stream.
 */
package net.dravevan.common.service.mail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class MailAttachment {
    private String fileName;
    private String mimeType;
    private byte[] content;
    private InputStream stream;

    public InputStream contentAsStream() {
        // A stream is built only when none exists, so setting new content does not replace a
        // stream that was already created.
        if (stream == null && content != null) {
            return stream = new ByteArrayInputStream(content, 0, content.length);
        }
        return stream;
    }


    /**
     * A null byte array fails here with NullPointerException.
     */
    public MailAttachment(String fileName, String mimeType, byte[] attachment) {
        stream = new ByteArrayInputStream(attachment, 0, attachment.length);
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.content = attachment;
    }

    /**
     * Only the name, type and byte content are checked; the stream is not.
     */
    public boolean isValid() {
        return fileName != null &&
                mimeType != null &&
                content != null;
    }

    @Override
    public String toString() {
        // Prints the content size in bytes, not the bytes themselves.
        return "Attachment{" +
                "fileName='" + fileName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", content size='" + (content != null ? content.length : 0) + " bytes'" +
                '}';
    }
}
