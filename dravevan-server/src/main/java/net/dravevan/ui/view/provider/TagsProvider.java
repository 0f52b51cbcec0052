/*
 * Pages and counts the tags of one group for a grid through VaadinTagService, with the group fixed
 * at construction and the search text passed on as given.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.schema.Group;
import net.dravevan.schema.Tag;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.springframework.data.domain.Pageable;

public class TagsProvider implements EntityProvider<Tag> {

    private final VaadinTagService vaadinTagService;
    private final Group group;

    @Override
    public List<Tag> getEntities(String searchText, final Pageable pageable) {
        return this.vaadinTagService.pageTags(this.group, pageable, searchText);
    }

    @Override
    public int size(String searchText) {
        // The cast fits the service's count into the int that size must return.
        return (int) this.vaadinTagService.countTags(this.group, searchText);
    }

    public TagsProvider(final VaadinTagService vaadinTagService, final Group group) {
        this.vaadinTagService = vaadinTagService;
        this.group = group;
    }
}
