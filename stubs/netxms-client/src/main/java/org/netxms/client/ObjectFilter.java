// Stands in for the NetXMS Java client's ObjectFilter (org.netxms.client): selects objects of the synced object tree.
package org.netxms.client;

import org.netxms.client.objects.AbstractObject;

public interface ObjectFilter {

    boolean filter(AbstractObject object);
}
