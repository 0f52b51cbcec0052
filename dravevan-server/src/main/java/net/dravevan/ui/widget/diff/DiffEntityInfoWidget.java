/*
 * Shows a backup's device address, vendor, type and download time as a two-column grid of labels,
 * with the captions on the left and the bold values on the right.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dravevan.schema.Backup;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MGridLayout;

class DiffEntityInfoWidget extends CustomComponent {

    /**
     * Shared across instances; each use formats with a clone because SimpleDateFormat keeps
     * mutable state and is not safe for concurrent use.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    DiffEntityInfoWidget(Backup backup) {
        // The grid has 2 columns and 4 rows, filled row by row as caption then value; createTime
        // is multiplied by 1000L to turn seconds into the milliseconds Date expects.
        this.setCompositionRoot(
                new MGridLayout(2, 4)
                        .add(new MLabel("Address:"))
                        .add(new MLabel(backup.getDevice().getAddress()).withStyleName("padding-left", "bold"))
                        .add(new MLabel("Vendor:"))
                        .add(new MLabel(backup.getDevice().getVendor().toString()).withStyleName("padding-left", "bold"))
                        .add(new MLabel("Type:"))
                        .add(new MLabel(backup.getDevice().getType().toString()).withStyleName("padding-left", "bold"))
                        .add(new MLabel("Downloaded:"))
                        .add(new MLabel(((SimpleDateFormat) SDF.clone()).format(new Date(backup.getCreateTime() * 1000L))).withStyleName("padding-left", "bold"))
                        .withMargin(false)
                        .withSpacing(false)
        );
    }
}
