package net.dravevan.ui.widget.diff;

import com.vaadin.ui.Component;

import net.dravevan.business.diff.DiffContext;

/**
 * Interface that container for diff must implement.
 */
public interface DiffContainer extends Component {

    /**
     * Add original backup metainformation to this container.
     */
    void addOriginalLinesInfo(DiffEntityInfoWidget info);

    /**
     * Add revised backup metainformation to this container.
     */
    void addRevisedLinesInfo(DiffEntityInfoWidget info);

    /**
     * Render diff in this diff container.
     */
    void render(String origBackup,
                String revBackup,
                DiffContext context);
}
