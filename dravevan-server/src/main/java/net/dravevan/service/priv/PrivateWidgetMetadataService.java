package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.schema.Metadata;
import net.dravevan.schema.WidgetMetadata;
import net.dravevan.service.PrivateService;
import net.dravevan.ui.DravevanUser;

/**
 * Reads and stores WidgetMetadata for one dashboard widget and one user. The methods are generic
 * over the Metadata subtype, so the caller picks the type with metadataClass and gets a
 * WidgetMetadata of that type back. widgetClass is a raw Class and is not tied to T.
 */
public interface PrivateWidgetMetadataService extends PrivateService {

    /**
     * Method that returns {@link WidgetMetadata} that are related to specified
     * {@code dashboard.widget} and user
     * 
     * @param dashboardWidget
     *         to used in search
     * @param widgetClass
     *         to used in search
     * @param metadataClass
     *         type of the returned metadata
     * @param dravevanUser
     *         to used in search
     * @return {@link WidgetMetadata}
     */
    <T extends Metadata> WidgetMetadata<T> getMetadata(
            @NonNull String dashboardWidget,
            @NonNull Class widgetClass,
            @NonNull Class<T> metadataClass,
            @NonNull DravevanUser dravevanUser);

    /**
     * Method that updates metadata
     * 
     * @param dashboardWidgetMetadata
     *         to be updated
     * @param dravevanUser
     *         owner of the metadata
     */
    <T extends Metadata> void updateMetadata(@NonNull WidgetMetadata<T> dashboardWidgetMetadata,
            @NonNull DravevanUser dravevanUser);
}
