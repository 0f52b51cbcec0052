/*
 * Window that previews a device backup as HTML: show fills the caption with the device address and
 * backup time, fills the label with the backup text as numbered lines, then opens the window.
 * Because caption and label render HTML, the builders escape the device address and every backup
 * line. The time zone offset fixed at construction is applied to every timestamp shown.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Preview for backup file of {@link Device}
 */
public class BackupPreviewWindow extends FWindow {

    private final int timezoneOffset;
    /**
     * One label reused across calls to show; its value is replaced each time.
     */
    private final MLabel label = new MLabel().withContentMode(ContentMode.HTML);

    /**
     * Creates preview window for backup file
     *
     * @param timezoneOffset time zone offset used in {@link TimeUtils#epochSecondsToDateString}
     */
    public BackupPreviewWindow(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
        setContent(new MCssLayout().add(label));
        // HTML caption is needed for the table markup that buildCaption produces.
        setCaptionAsHtml(true);
        withStyleName("backup-window");
    }

    /**
     * @param device  device to which the backup relates
     * @param backup  backup to preview
     * @param ui      UI for backup show
     */
    public void show(Device device, Backup backup, UI ui) {
        setCaption(buildCaption(device, backup));
        label.setValue(buildBackupPreview(backup));

        UiUtils.showWindow(this, ui);

        setHeight("500px");
    }

    private String buildCaption(Device device, Backup backup) {
        StringBuilder builder = new StringBuilder();

        // "head" div of window
        builder.append("<table style=\"width:100%;\">");
        builder.append("<tr>").append("<td>");
        builder.append("<span style=\"font-size:16pt; font-weight:bold;\">").append("Backup").append("</span>");
        builder.append("</td>");
        builder.append("<td style=\"width:100%;\">");
        builder.append("<div style=\"float:right; line-height:1.4; text-align:right;\">");

        builder.append("<span>").append("Device: ").append(HtmlUtils.htmlEscape(String.valueOf(device.getAddress()))).append("</span><br>");

        builder.append("<span style=\"font-size: 10pt;\">").append("Backup: ");
        // With a last-valid time the caption shows a range from creation time to last-valid time,
        // both in the "d MMM yyyy, hh:mm a" pattern; without one it shows only the creation time,
        // with the weekday added.
        if (backup.getLastValidTime() != null) {
            builder.append(TimeUtils.epochSecondsToDateString(backup.getCreateTime(), timezoneOffset, "d MMM yyyy, hh:mm a"));

            builder.append(" - ");
            builder.append("</span>");

            builder.append("<span style=\"font-size: 10pt;\">");
            builder.append(
                    TimeUtils.epochSecondsToDateString(
                            backup.getLastValidTime(),
                            timezoneOffset,
                            "d MMM yyyy, hh:mm a"));
            builder.append("</span>");
        } else {
            builder.append(TimeUtils.epochSecondsToDateString(backup.getCreateTime(), timezoneOffset, "EEE, d MMM yyyy, hh:mm a"));
        }

        builder.append("</span>");
        builder.append("</div>");
        builder.append("</td>");
        builder.append("</tr>");
        builder.append("</table>");
        return builder.toString();
    }

    private String buildBackupPreview(Backup backup) {
        // Decodes the bytes with the platform default charset and splits on "\n"; trailing empty
        // lines are dropped by String.split, and a "\r" from CRLF text stays at the end of each
        // line.
        String[] lines = new String(backup.getBytesBackup()).split("\n");

        // Width of the number column is the digit count of the line total plus 2; for example 250
        // lines gives 3 + 2 = 5, so numbers are right-aligned with "%5s".
        int charsCount = String.valueOf(lines.length).toCharArray().length + 2;

        StringBuilder builder = new StringBuilder();
        builder.append("<table>");

        int index = 1;
        for (String line : lines) {
            builder.append("<tr>");
            builder.append("<td>");
            builder.append("<span>");
            builder.append("<pre>");
            builder.append(
                    String.format("%" + charsCount + "s", index++));
            builder.append("</pre>");
            builder.append("</span>");
            builder.append("</td>");
            builder.append("<td>");
            builder.append("<span>");
            builder.append("<pre>");
            // Each line is escaped because the label renders HTML; the number column holds only
            // digits and needs none.
            builder.append(HtmlUtils.htmlEscape(line));
            builder.append("</pre>");
            builder.append("</span>");
            builder.append("</td>");
            builder.append("</tr>");
        }

        builder.append("</table>");

        return builder.toString();
    }
}
