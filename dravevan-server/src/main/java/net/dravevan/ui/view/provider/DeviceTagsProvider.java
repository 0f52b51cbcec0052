/*
 * Pages and counts the tags of one device for a grid through VaadinTagService, filtered by search
 * text. The device is set after construction with setDevice and read on each call.
 */
package net.dravevan.ui.view.provider;

import java.util.List;
import java.util.Objects;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.schema.Device;
import net.dravevan.schema.Tag;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.springframework.data.domain.Pageable;

public class DeviceTagsProvider implements EntityProvider<Tag> {

    private final VaadinTagService vaadinTagService;
    private Device device;

    @Override
    public List<Tag> getEntities(String searchText, final Pageable pageable) {
        return this.vaadinTagService.pageDeviceTags(device, searchText, pageable);
    }

    @Override
    public int size(String searchText) {
        // With no device set the count is 0 and the service is not called, so a grid shown before
        // a device is chosen reports no rows.
        if (Objects.isNull(device)) {
            return 0;
        }
        return this.vaadinTagService.countDeviceTags(device, searchText);
    }

    public DeviceTagsProvider(final VaadinTagService vaadinTagService) {
        this.vaadinTagService = vaadinTagService;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
