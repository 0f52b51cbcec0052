// Stands in for the NetXMS Java client's Container (org.netxms.client.objects): a container object (class 5).
package org.netxms.client.objects;

import java.util.Map;
import java.util.Set;

public class Container extends AbstractObject {

    public Container(long objectId, int objectClass, String objectName, Set<Long> parentIds,
                     Map<Long, AbstractObject> objects) {
        super(objectId, objectClass, objectName, parentIds, objects);
    }
}
