/*
 * Pages and counts the accounts that can access one device for a grid, passing the search text and
 * page request straight to VaadinTagService. Both calls read the device field, so setDevice must
 * run before the grid fetches data.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.dto.AccountToDeviceAccess;
import net.dravevan.schema.Device;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.springframework.data.domain.Pageable;

public class DeviceAccessibleAccountsProvider implements EntityProvider<AccountToDeviceAccess> {

    private final VaadinTagService vaadinTagService;
    /**
     * Mutable so one provider can follow whichever device is selected; each call reads the current
     * value.
     */
    private Device device;

    @Override
    public List<AccountToDeviceAccess> getEntities(String searchText, final Pageable pageable) {
        return this.vaadinTagService.pageDeviceAccounts(device, searchText, pageable);
    }

    @Override
    public int size(String searchText) {
        return this.vaadinTagService.countDeviceAccounts(device, searchText);
    }

    public DeviceAccessibleAccountsProvider(final VaadinTagService vaadinTagService) {
        this.vaadinTagService = vaadinTagService;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
