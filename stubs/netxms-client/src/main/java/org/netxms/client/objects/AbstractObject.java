// Stands in for the NetXMS Java client's AbstractObject (org.netxms.client.objects): one object of the NetXMS object
// tree (id, object class number, name, parent links) as read by NXCSession.syncObjects().
package org.netxms.client.objects;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AbstractObject {

    private final long objectId;
    private final int objectClass;
    private final String objectName;
    private final Set<Long> parentIds;
    private final Map<Long, AbstractObject> objects;

    /**
     * @param objects all objects of the session by id, to find the children among
     */
    public AbstractObject(long objectId, int objectClass, String objectName, Set<Long> parentIds,
                          Map<Long, AbstractObject> objects) {
        this.objectId = objectId;
        this.objectClass = objectClass;
        this.objectName = objectName;
        this.parentIds = Collections.unmodifiableSet(new LinkedHashSet<>(parentIds));
        this.objects = objects;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getObjectClass() {
        return objectClass;
    }

    public String getObjectName() {
        return objectName;
    }

    public Set<Long> getParentIds() {
        return parentIds;
    }

    /**
     * The direct children of the given object class (all direct children for -1).
     */
    public Set<AbstractObject> getAllChildren(int classFilter) {
        Set<AbstractObject> children = new LinkedHashSet<>();
        for (AbstractObject object : objects.values()) {
            if (object.parentIds.contains(objectId) && (classFilter == -1 || object.objectClass == classFilter)) {
                children.add(object);
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return objectName + " [" + objectId + "]";
    }
}
