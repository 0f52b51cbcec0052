package net.dravevan.system.service;

import net.dravevan.schema.Group;

/**
 * Service that works for one group, which must be set before it starts.
 */
public interface GroupService extends Service {

    void setGroup(Group group);

    Group getGroup();
}
