// Stands in for the NetXMS Java client's Node (org.netxms.client.objects): a node object (class 2) with its primary
// host name or address.
package org.netxms.client.objects;

import java.util.Map;
import java.util.Set;

public class Node extends AbstractObject {

    private final String primaryName;

    public Node(long objectId, int objectClass, String objectName, Set<Long> parentIds,
                Map<Long, AbstractObject> objects, String primaryName) {
        super(objectId, objectClass, objectName, parentIds, objects);
        this.primaryName = primaryName;
    }

    public String getPrimaryName() {
        return primaryName;
    }
}
