/*
 * Lets a widget export and load its state as typed WidgetMetadata, and report its name and
 * classes.
 */
package net.dravevan.ui.widget;

import net.dravevan.schema.Metadata;
import net.dravevan.schema.WidgetMetadata;

public interface HasWidgetMetadata<T extends Metadata> {

    WidgetMetadata<T> get();

    void load(WidgetMetadata<T> metadata);

    String getWidgetName();

    Class getWidgetClass();

    Class<T> getMetadataValueClass();
}
