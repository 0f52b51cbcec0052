package net.dravevan.schema;

import java.io.Serializable;

/**
 * Value type of a {@link WidgetMetadata}, stored as JSON.
 */
public interface Metadata extends Serializable {
}
