/*
 * Exposes widget metadata reads and updates to the Vaadin layer by passing each call straight to
 * the private metadata service, inside a Spring transaction; instances are built with the Lombok
 * builder.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.schema.Metadata;
import net.dravevan.schema.WidgetMetadata;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@Builder
public class VaadinWidgetMetadataServiceImpl implements VaadinWidgetMetadataService {

    private static final Logger log = LoggerFactory.getLogger(VaadinWidgetMetadataServiceImpl.class);

    /**
     * Lombok checks this field in the generated constructor, so build() throws
     * NullPointerException if the delegate was never set.
     */
    @NonNull
    private final PrivateWidgetMetadataService privateWidgetMetadataServiceImpl;


    @Transactional
    @Override
    public <T extends Metadata> WidgetMetadata<T> getMetadata(@NonNull String widgetName, @NonNull Class widgetClass, @NonNull Class<T> metadataValueClass, @NonNull DravevanUser userInfo) {
        return privateWidgetMetadataServiceImpl.getMetadata(widgetName, widgetClass, metadataValueClass, userInfo);
    }

    /**
     * Spring rolls back only on unchecked exceptions by default; listing Exception makes checked
     * failures from the update roll back too.
     */
    @Transactional(rollbackFor = {Exception.class})
    @Override
    public <T extends Metadata> void updateMetadata(@NonNull WidgetMetadata<T> widgetMetadata, @NonNull DravevanUser userInfo) {
        privateWidgetMetadataServiceImpl.updateMetadata(widgetMetadata, userInfo);
    }
}
