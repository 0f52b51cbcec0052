/*
 * Feeds a grid with device credentials from VaadinCredentialService, choosing between two pairs of
 * service queries by one flag. getEntities and size branch on the same flag, so the loaded rows
 * and the total the grid pages by come from the same kind of search.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;

import org.springframework.data.domain.Pageable;

/**
 * Entity provider used to fetch device credentials for grid components.
 *
 * @see DeviceCredential
 */
public class DeviceCredentialsProvider implements EntityProvider<DeviceCredential> {

    private final VaadinCredentialService service;
    /**
     * False by default, so searches skip passwords until setSearchWithinPassword(true) is called;
     * set it before the grid refreshes so both calls agree.
     */
    private boolean searchWithinPassword = false;

    public DeviceCredentialsProvider(final VaadinCredentialService service) {
        this.service = service;
    }

    @Override
    public List<DeviceCredential> getEntities(final String searchText, final Pageable pageable) {
        if (searchWithinPassword) {
            return service.pageAndSearchDcIncludePasswords(searchText, pageable);
        }
        return service.pageAndSearchDeviceCredentials(searchText, pageable);
    }

    @Override
    public int size(final String searchText) {
        if (searchWithinPassword) {
            return service.countIncludePasswords(searchText);
        }
        return service.countDeviceCredentials(searchText);
    }

    public void setSearchWithinPassword(final boolean searchWithinPassword) {
        this.searchWithinPassword = searchWithinPassword;
    }
}
