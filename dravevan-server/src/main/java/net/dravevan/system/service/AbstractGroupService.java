/*
 * Adds a required Group to the base service lifecycle: the group is stored by setGroup and read
 * back by getGroup, and start refuses to run until one has been set.
 */
package net.dravevan.system.service;

import lombok.NonNull;

import net.dravevan.schema.Group;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractGroupService extends AbstractService implements GroupService {

    private static final Logger log = LoggerFactory.getLogger(AbstractGroupService.class);

    private Group group;

    public AbstractGroupService(ApplicationContext appContext) {
        super(appContext);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalStateException if no {@link Group} is set to service
     */
    @Override
    public void start() {
        // Without a group, start logs a warning and throws IllegalStateException before reaching
        // the base start, so setGroup must be called first; init is inherited unchanged and does
        // not check the group.
        if (group != null) {
            super.start();
        } else {
            log.warn("[start] Cannot start '{}' service. Group is null!", getName());
            throw new IllegalStateException("Cannot start '" + getName() + "' service. Group is null!");
        }
    }

    @Override
    public void setGroup(@NonNull Group group) {
        this.group = group;
    }

    @Override
    public Group getGroup() {
        return group;
    }

}
