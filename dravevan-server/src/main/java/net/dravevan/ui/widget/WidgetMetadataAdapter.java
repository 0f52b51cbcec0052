package net.dravevan.ui.widget;

import net.dravevan.schema.Metadata;
import net.dravevan.schema.WidgetMetadata;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for loading and saving {@link WidgetMetadata}.
 */
public class WidgetMetadataAdapter {

    private static final Logger log = LoggerFactory.getLogger(WidgetMetadataAdapter.class);

    private final VaadinWidgetMetadataService service;

    /**
     * Adapter for loading/saving of {@link WidgetMetadata}.
     *
     * @param service service for persisting metadata of vaadin widgets
     */
    public WidgetMetadataAdapter(final VaadinWidgetMetadataService service) {
        this.service = service;
    }

    /**
     * Load Metadata to {@link HasWidgetMetadata} source
     *
     * @param source   source of metadata
     * @param userInfo current account
     * @param <T>      value class of the stored value
     */
    public <T extends Metadata> void loadMetadata(final HasWidgetMetadata<T> source, final DravevanUser userInfo) {
        try {
            // Loading happens only when the user has an account and the source gives a class, name
            // and value class. These are the lookup keys passed to getMetadata.
            if (validateUserInfo(userInfo) && validateMetadataSource(source)) {
                source.load(service.getMetadata(source.getWidgetName(), source.getWidgetClass(),
                        source.getMetadataValueClass(), userInfo));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Save Metadata from {@link HasWidgetMetadata} source
     *
     * @param source   source of metadata
     * @param userInfo current account
     * @param <T>      value class of the stored value
     */
    public <T extends Metadata> void saveMetadata(final HasWidgetMetadata<T> source, final DravevanUser userInfo) {
        try {

            if (validateUserInfo(userInfo) && validateMetadataSource(source)) {

                WidgetMetadata<T> metadata = source.get();
                // The account comes from the current user and overwrites whatever account the
                // source's metadata held.
                metadata.setAccount(userInfo.getAccount());

                service.updateMetadata(metadata, userInfo);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Settings are stored per account, so a user without an account is skipped with a warning.
     */
    private boolean validateUserInfo(final DravevanUser userInfo) {

        // A null userInfo throws here. Inside load/save that exception is caught and ignored.
        boolean valid = userInfo.getAccount() != null;

        if (!valid) {
            log.warn("[validateUserInfo] UserInfo is not valid. Account is null");
        }

        return valid;
    }

    private <T extends Metadata> boolean validateMetadataSource(final HasWidgetMetadata<T> source) {

        // All three values key the stored metadata. If any is null, both load and save are
        // skipped.
        boolean valid = source.getWidgetClass() != null && source.getWidgetName() != null && source.getMetadataValueClass() != null;

        if (!valid) {
            log.warn("[validateMetadataSource] WidgetMetadata source is not valid. WidgetClass = '{}'. WidgetName = '{}'. MetadataValueClass = '{}'",
                    source.getWidgetClass(),
                    source.getWidgetName(),
                    source.getMetadataValueClass());
        }

        return valid;
    }
}
