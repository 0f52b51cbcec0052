package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.Set;

import net.dravevan.common.ui.Tuple;
import net.dravevan.schema.Schedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleComboBox extends ComboBox {

    private static final Logger log = LoggerFactory.getLogger(ScheduleComboBox.class);

    private SelectionListener selectionListener;

    public ScheduleComboBox(String caption) {
        super(caption);

        // Disabling typing limits the user to the listed entries.
        this.setTextInputAllowed(false);

        // This also fires for select() calls in setSchedules, so the listener sees programmatic
        // selections too.
        this.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            ScheduleWrapper scheduleWrapper = (ScheduleWrapper) event.getProperty().getValue();

            if (scheduleWrapper == null) {
                if (selectionListener != null) {
                    selectionListener.onSelection(null);
                }
                return;
            }

            if (selectionListener != null) {
                // The tuple holds the schedule and whether the "Default" entry was chosen.
                selectionListener.onSelection(new Tuple<>(scheduleWrapper.schedule, scheduleWrapper.tracksDefault));
            }
        });
    }

    /**
     * Set schedules for the combo box. If one of the schedules is a default
     * schedule then two entries will be inserted, one 'default' wrapper and one
     * schedule wrapper so the user can decide if we should later keep track of
     * any changes to the default schedule. The 'default' wrapper is selected when
     * trackDefault is true or no schedule to select is given, otherwise the
     * schedule matching the select param is selected.
     *
     * @param schedules    the schedules
     * @param select       the initial schedule to select (can be null)
     * @param trackDefault if default schedule should be used
     */
    public void setSchedules(Set<Schedule> schedules, Schedule select, Boolean trackDefault) {
        this.removeAllItems();

        // A null trackDefault counts as false.
        trackDefault = trackDefault != null && trackDefault;

        ScheduleComboBox.ScheduleWrapper selectedScheduleWrapper = null;

        // default schedule always at the top, forced
        for (Schedule s : schedules) {
            // Only the first default schedule found gets entries; the break below stops this loop,
            // and the second loop skips every default.
            if (!s.getIsDefault()) {
                continue;
            }

            {
                // add tracking default entry
                ScheduleWrapper sw = new ScheduleWrapper(true, s);
                this.addItem(sw);

                log.trace("Created wrapper {}", sw);

                // With schedules {A default, B}, the items are "Default"(A), "A", "B". "Default"
                // is selected if trackDefault is true or select is null; with select=B and
                // trackDefault false, "B" is selected instead.
                if (trackDefault || select == null) {
                    // there was no schedule given, or if we do track default
                    this.select(sw);

                    log.trace("Selected {}", sw);
                }
            }

            // default entry on first position
            ScheduleWrapper sw = new ScheduleWrapper(false, s);

            log.trace("Created wrapper {}", sw);

            this.addItem(sw);

            // Choosing A without tracking selects the plain "A" entry, not "Default".
            if (s.equals(select)) {
                selectedScheduleWrapper = sw;
            }

            // only one schedule can be default at any one time - break here to
            // protect against multiple defaults
            break;
        }

        // add other entries
        for (Schedule s : schedules) {
            if (s.getIsDefault()) {
                continue;
            }

            ScheduleWrapper sw = new ScheduleWrapper(false, s);

            log.trace("Created wrapper {}", sw);

            this.addItem(sw);
            if (s.equals(select)) {
                selectedScheduleWrapper = sw;
            }
        }

        // When tracking, the "Default" entry stays selected. With no default schedule and no
        // match, nothing is selected.
        if (trackDefault || selectedScheduleWrapper == null) {
            // nothing else to select
            return;
        }

        // select another schedule
        this.select(selectedScheduleWrapper);

        log.trace("Selected {}", selectedScheduleWrapper);
    }

    /**
     * Returns null when nothing is selected.
     */
    public Tuple<Schedule, Boolean> getSelected() {
        ScheduleWrapper ret = null;

        for (Object id : this.getItemIds()) {
            ScheduleWrapper sw = (ScheduleWrapper) id;

            if (this.isSelected(sw)) {
                ret = sw;
            }
        }

        return ret == null ? null : new Tuple<>(ret.schedule, ret.tracksDefault);
    }

    public ScheduleComboBox withNullSelectionAllowed(boolean allow) {
        super.setNullSelectionAllowed(allow);

        return this;
    }

    public ScheduleComboBox withFullWidth() {
        super.setWidth("100%");

        return this;
    }

    @FunctionalInterface
    public interface SelectionListener {

        /**
         * Called when user changes selection. Receives null when the selection is cleared.
         */
        void onSelection(Tuple<Schedule, Boolean> selection);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * No equals override, so the two wrappers for the default schedule are distinct items.
     * toString supplies the caption shown in the list.
     */
    @lombok.Builder
    private static class ScheduleWrapper {

        boolean tracksDefault;

        Schedule schedule;

        @Override
        public String toString() {
            return this.tracksDefault ? "Default" : this.schedule.getName();
        }
    }
}
