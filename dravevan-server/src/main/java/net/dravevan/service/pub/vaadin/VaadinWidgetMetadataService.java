/*
 * Declares reading and saving per-user widget metadata: getMetadata returns a WidgetMetadata typed
 * by metadataClass for a dto id and widget class, and updateMetadata writes it back, rolling back
 * on any Exception, checked or not.
 */
package net.dravevan.service.pub.vaadin;

import lombok.NonNull;

import net.dravevan.schema.Metadata;
import net.dravevan.schema.WidgetMetadata;
import net.dravevan.service.PublicService;
import net.dravevan.ui.DravevanUser;

import org.springframework.transaction.annotation.Transactional;

public interface VaadinWidgetMetadataService extends PublicService {

    @Transactional
    <T extends Metadata> WidgetMetadata<T> getMetadata(@NonNull String dtoId, @NonNull Class widgetClass, @NonNull Class<T> metadataClass,
            @NonNull DravevanUser userInfo);

    @Transactional(rollbackFor = Exception.class)
    <T extends Metadata> void updateMetadata(@NonNull WidgetMetadata<T> metadata, @NonNull DravevanUser userInfo);
}
