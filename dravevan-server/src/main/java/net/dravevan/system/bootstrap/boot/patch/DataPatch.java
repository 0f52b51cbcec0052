package net.dravevan.system.bootstrap.boot.patch;

import net.dravevan.schema.Group;

/**
 * One-time data fix applied to a group during the internal initialization.
 */
public interface DataPatch {

    void patch(Group group);
}
