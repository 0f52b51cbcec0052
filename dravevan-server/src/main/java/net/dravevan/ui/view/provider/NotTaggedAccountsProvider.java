/*
 * Lists, for a grid, the system accounts not tagged with a chosen tag, scoped to a group fixed at
 * construction. Page and count calls pass the same group, tag and search text to VaadinTagService,
 * so the total matches the pages.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.service.pub.vaadin.VaadinTagService;

import org.springframework.data.domain.Pageable;

public class NotTaggedAccountsProvider implements EntityProvider<SystemAccount> {

    private final VaadinTagService vaadinTagService;
    private final Group group;
    /**
     * Unlike the group, the tag can be swapped with setTag, and later calls use the new tag.
     */
    private Tag tag;

    @Override
    public List<SystemAccount> getEntities(String searchText, final Pageable pageable) {
        return this.vaadinTagService.pageNotTaggedAccounts(
                this.group,
                this.tag,
                pageable,
                searchText
        );
    }

    @Override
    public int size(String searchText) {
        return this.vaadinTagService.countNotTaggedAccounts(this.group, this.tag, searchText);
    }

    public NotTaggedAccountsProvider(final VaadinTagService vaadinTagService, final Group group) {
        this.vaadinTagService = vaadinTagService;
        this.group = group;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
