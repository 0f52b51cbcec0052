/*
 * Lists, for a grid, the devices tagged with a chosen tag, paging and counting them by search text
 * through VaadinTagService. The tag is set with setTag after construction.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.schema.Device;
import net.dravevan.schema.Tag;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.springframework.data.domain.Pageable;

public class TaggedDevicesProvider implements EntityProvider<Device> {

    private final VaadinTagService vaadinTagService;
    /**
     * Read on each getEntities and size call, so changing it takes effect on the next grid
     * refresh.
     */
    private Tag tag;

    @Override
    public List<Device> getEntities(String searchText, final Pageable pageable) {
        return this.vaadinTagService.pageTaggedDevices(this.tag, pageable, searchText);
    }

    @Override
    public int size(String searchText) {
        return this.vaadinTagService.countTaggedDevices(this.tag, searchText);
    }

    public TaggedDevicesProvider(final VaadinTagService vaadinTagService) {
        this.vaadinTagService = vaadinTagService;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
