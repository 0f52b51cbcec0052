package net.dravevan.ui.renderer;

import com.vaadin.ui.renderers.DateRenderer;

import elemental.json.JsonValue;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date renderer that shows a dash placeholder instead of the epoch date.
 */
public class CustomDateRenderer extends DateRenderer {

    private static final Date ZERO = new Date(0);

    /**
     * Creates a new {@code DateRenderer} for the given date format.
     *
     * @param dateFormat date format to use
     *
     * @throws IllegalArgumentException if the given {@code dateFormat} is
     *                                  {@code null}
     */
    public CustomDateRenderer(DateFormat dateFormat) throws IllegalArgumentException {
        super(dateFormat);
    }

    @Override
    public JsonValue encode(Date value) {
        // A date of 0 ms (the epoch) is treated as no date and shown as dashes; null does not
        // equal ZERO and takes the normal path.
        if (CustomDateRenderer.ZERO.equals(value)) {
            return super.encode("- - - - -", String.class);
        } else {
            return super.encode(value);
        }
    }
}
