/*
 * Stores per-user widget settings as JSON, keyed by widget class name, widget name and account.
 * getMetadata fetches the matching row or creates an empty one, then turns its JSON into the
 * requested Metadata type. updateMetadata turns the value back into JSON and saves it. Each saved
 * row leads to an EntityChangeEvent. JSON errors are logged and leave the value or the JSON as it
 * was instead of failing the call.
 */
package net.dravevan.service.priv.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.WidgetMetadataRepository;
import net.dravevan.schema.Metadata;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.WidgetMetadata;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@Builder
//@formatter:off
public class PrivateWidgetMetadataServiceImpl implements PrivateWidgetMetadataService {
//formatter:on

    private static final Logger log = LoggerFactory.getLogger(PrivateWidgetMetadataServiceImpl.class);

    private ApplicationEventPublisher eventPublisher;
    private ObjectMapper objectMapper;
    private WidgetMetadataRepository widgetMetadataRepo;
    private SystemAccountRepository systemAccountRepo;

    @Override
    @Transactional
    public <T extends Metadata> WidgetMetadata<T> getMetadata(@NonNull String widgetName, @NonNull Class widgetClass, @NonNull Class<T> metadataValueClass, @NonNull DravevanUser userInfo) {
        try {
            // The row is found by the widget's fully qualified class name, the widget name and the
            // current user's account.
            WidgetMetadata<T> widgetMetadata = widgetMetadataRepo.get(widgetClass.getName(), widgetName, userInfo.getAccount());
            if (widgetMetadata == null) {
                SystemAccount systemAccount = systemAccountRepo.findByUsername(userInfo.getAccount().getUsername());

                // On first access an empty row with no JSON is created and saved, so a new widget
                // gets metadata whose value stays unset.
                WidgetMetadata<T> newWidgetMetadata = new WidgetMetadata<>();
                newWidgetMetadata.setWidgetClassName(widgetClass.getName());
                newWidgetMetadata.setWidgetName(widgetName);
                newWidgetMetadata.setAccount(userInfo.getAccount());

                widgetMetadata = widgetMetadataRepo.save(newWidgetMetadata);

                log.trace("[getMetadata] Created widget metadata. {}. {}. {}", widgetMetadata, systemAccount, userInfo);
                eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.ADD, widgetMetadata, WidgetMetadata.class));
            }

            if (widgetMetadata.getJsonValue() != null) {
                try {
                    // If parsing fails, the error is logged and the metadata is still returned,
                    // with its value left unset.
                    T value = objectMapper.readValue(widgetMetadata.getJsonValue(), metadataValueClass);
                    widgetMetadata.setValue(value);
                } catch (IOException e) {
                    log.error("[getMetadata] Failed to read metadata json value. {}. Value class name = {}. Json value = {}", userInfo, metadataValueClass.getName(), widgetMetadata.getJsonValue());
                }
            }

            return widgetMetadata;

        } catch (Exception ex) {
            log.warn("[getMetadata] Failed to get metadata. {}. {}. {}. {}", widgetName, widgetClass.getName(), metadataValueClass.getName(), userInfo);
            return null;
        }
    }

    @Override
    @Transactional
    public <T extends Metadata> void updateMetadata(@NonNull WidgetMetadata<T> widgetMetadata, @NonNull DravevanUser userInfo) {
        try {
            // A null value leaves the existing JSON untouched, so passing a null value does not
            // clear stored settings.
            if (widgetMetadata.getValue() != null) {
                try {
                    String jsonValue = objectMapper.writeValueAsString(widgetMetadata.getValue());
                    widgetMetadata.setJsonValue(jsonValue);
                } catch (JsonProcessingException e) {
                    // When serialization fails, the save below still goes ahead with whatever JSON
                    // the object already held.
                    log.error("[updateMetadata] Failed to write metadata value as json. {}. {}", widgetMetadata, userInfo);
                }
            }

            widgetMetadata = widgetMetadataRepo.save(widgetMetadata);

            log.trace("[updateMetadata] Metadata updated. {}. {}", widgetMetadata, userInfo);
            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.MODIFY, widgetMetadata, WidgetMetadata.class));

        } catch (Exception ex) {
            log.warn("[updateMetadata] Failed to update metadata. {}. {}. Reason = {}", widgetMetadata, userInfo, ex.getMessage(), ex);
            // Unlike getMetadata, failures are logged and rethrown. This compiles without a throws
            // clause because the inner catch handles the only checked exception, so only unchecked
            // ones can reach this point.
            throw ex;
        }
    }

}
