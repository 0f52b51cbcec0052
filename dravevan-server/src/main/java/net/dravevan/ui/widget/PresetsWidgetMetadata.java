package net.dravevan.ui.widget;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.schema.Metadata;

/**
 * Stored state of a {@link PresetsWidget}: its open preset tabs, written to and read from JSON.
 */
@Getter
@Setter
public class PresetsWidgetMetadata implements Metadata {

    private List<Tab> tabs = new ArrayList<>();

    /**
     * An open tab: the preset entity's id, the tab's index in the sheet and whether it was selected.
     */
    @Getter
    @Setter
    public static class Tab {
        private Long id;
        private int position;
        private boolean focused;
    }
}
