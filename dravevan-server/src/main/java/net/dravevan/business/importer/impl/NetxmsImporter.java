/*
 * Collects nodes from a NetXMS server into an address-to-description map. doImport sorts each
 * configured container entry into one of three sets: an ID written as "#" plus digits, a path with
 * an unescaped slash, or a plain name. After logging in and syncing objects, it resolves the sets
 * in that order through their sync methods, each built on getAllNodesUnder. A later set overwrites
 * an address found earlier. Any failure ends in an error result, and the session is disconnected
 * on every path.
 */
package net.dravevan.business.importer.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.NetxmsConfig;

import org.netxms.client.NXCSession;
import org.netxms.client.ObjectFilter;
import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Container;
import org.netxms.client.objects.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class NetxmsImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(NetxmsImporter.class);
    /**
     * Matches a slash not preceded by a backslash, so "\/" inside a name stays part of that name.
     */
    private static final String ESCAPE_SEQUENCE_REGEX = "(?<!\\\\)\\/";

    private final NetxmsConfig config;

    public NetxmsImporter(NetxmsConfig config) {
        Assert.notNull(config, "Config must not be null");

        this.config = config;
    }

    @Override
    public ImporterType getType() {
        return ImporterType.NETXMS;
    }

    @Override
    public ImporterResult doImport() {
        Set<Long> containerIds = new HashSet<>();
        Set<List<String>> containerPaths = new HashSet<>();
        Set<String> containers = new HashSet<>();
        Map<String, String> devices = new HashMap<>();

        log.debug("Started import from NetXMS.");

        NXCSession nxcSession = new NXCSession(config.getServerAddress(), config.getServerPort());

        try {
            nxcSession.setConnectTimeout(3000);
            nxcSession.connect();
            nxcSession.login(config.getUsername(), config.getPassword());

            // The lookups below search the objects this sync brings into the session, so it must
            // come after login and before them.
            nxcSession.syncObjects();

            for (String containerName : config.getContainers()) {
                log.trace("Parsing container '{}'", containerName);

                if (containerName.matches("^#\\d+$")) {
                    log.trace("Container '{}' matched as container ID", containerName);
                    // For "#42" the leading "#" is removed and 42 is parsed; a digit string beyond
                    // long range makes parseLong throw, which the catch below turns into an error
                    // result.
                    containerIds.add(Long.parseLong(containerName.substring(1)));
                } else if (containerName.matches(".*" + ESCAPE_SEQUENCE_REGEX + ".*")) {
                    log.trace("Container '{}' matched as container path", containerName);

                    // Leading and trailing slashes are stripped, so "/Sites/Main/" splits into
                    // "Sites" and "Main" with no empty segment at either end; a string of only
                    // slashes becomes empty and is skipped.
                    while (containerName.startsWith("/")) { // beginning of string
                        containerName = containerName.substring(1);
                    }
                    while (containerName.endsWith("/")) { // end of string
                        containerName = containerName.substring(0, containerName.length() - 1);
                    }

                    if (containerName.isEmpty()) {
                        continue;
                    }

                    // Split by the / that is not preceded by \
                    String[] path = containerName.split(ESCAPE_SEQUENCE_REGEX);
                    containerPaths.add(Arrays.asList(path));
                } else {
                    containers.add(containerName);
                }
            }

            devices.putAll(syncContainerIds(nxcSession, containerIds));
            devices.putAll(syncContainerPaths(nxcSession, containerPaths));
            devices.putAll(syncContainers(nxcSession, containers));
        } catch (Exception e) {
            log.debug("Error '{}' during connection to NetXMS - '{}'", e.getClass().getSimpleName(), e.getMessage());
            return ImporterResult.builder().errorMessage("NetXMS connection error - " + e.getMessage()).build();
        } finally {
            nxcSession.disconnect();
        }

        log.debug("Importer returning {} addresses", devices.size());

        return ImporterResult.builder().deviceMap(devices).build();
    }

    /**
     * Resolves each ID to its object and fails the whole import if any ID is missing or its object
     * is not of class 5, the class these methods cast to Container.
     */
    private Map<String, String> syncContainerIds(NXCSession nxcSession, Set<Long> containerIds) throws NetxmsImporterException {
        Map<String, String> devices = new HashMap<>();

        for (long containerId : containerIds) {
            log.trace("Syncing container with ID '{}'", containerId);
            AbstractObject object = nxcSession.findObjectById(containerId);

            // object class 5 is a container
            if (object == null || object.getObjectClass() != 5) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }

            devices.putAll(getAllNodesUnder((Container) object));
        }

        return devices;
    }

    /**
     * Walks each path from the top, starting with the class 5 children of object 2, or with the
     * top-level class 5 objects when object 2 is absent, and descends one name per segment.
     */
    private Map<String, String> syncContainerPaths(NXCSession nxcSession, Set<List<String>> containerPaths) throws NetxmsImporterException {
        Map<String, String> devices = new HashMap<>();

        for (List<String> containerPath : containerPaths) {
            log.trace("Syncing container path '{}'", containerPath);

            AbstractObject serviceRoot = nxcSession.findObjectById(2); // 2 is the ID of the Service Root container
            Set<AbstractObject> children;

            if (serviceRoot == null) {
                children = new HashSet<>(Arrays.asList(nxcSession.getTopLevelObjects()));
                children.removeIf(o -> o.getObjectClass() != 5);
            } else {
                children = serviceRoot.getAllChildren(5);
            }

            AbstractObject foundContainer = null;

            for (String containerName : containerPath) {
                // Find the subcontainer with current name and update the foundContainer and children
                containerName = containerName.replace("\\/", "/"); // replace the escaped slashes with regular ones
                boolean found = false;

                // Names are compared exactly, and the first match in set iteration order is taken,
                // so sibling containers with equal names have no fixed order.
                for (AbstractObject child : children) {
                    if (child.getObjectName().equals(containerName)) {
                        found = true;
                        foundContainer = child; // this should be the exact same object
                        children = foundContainer.getAllChildren(5);
                        break;
                    }
                }

                if (!found) {
                    throw new NetxmsImporterException("One or more of configured containers were not found");
                }
            }

            // Stays null only when the path had no segments.
            if (foundContainer == null) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }

            devices.putAll(getAllNodesUnder((Container) foundContainer));
        }

        return devices;
    }

    /**
     * Looks up each plain name among class 5 objects by exact name and uses the single object
     * findObject returns; a missing name fails the import.
     */
    private Map<String, String> syncContainers(NXCSession nxcSession, Set<String> containers) throws NetxmsImporterException {
        Map<String, String> devices = new HashMap<>();

        for (String containerName : containers) {
            log.trace("Syncing container '{}'", containerName);
            ObjectFilter filter = o -> (o.getObjectClass() == 5
                    && o.getObjectName().equals(containerName));

            AbstractObject object = nxcSession.findObject(filter);

            if (object == null) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }

            devices.putAll(getAllNodesUnder((Container) object));
        }

        return devices;
    }

    /**
     * Recurses into child containers before reading this container's own nodes, so a direct node
     * overrides an entry for the same address from a subcontainer.
     */
    private Map<String, String> getAllNodesUnder(Container container) {
        Map<String, String> devices = new HashMap<>();

        Set<AbstractObject> childContainers = container.getAllChildren(5);
        for (AbstractObject c : childContainers) {
            devices.putAll(getAllNodesUnder((Container) c));
        }

        // object class 2 is a node
        Set<AbstractObject> nodes = container.getAllChildren(2);
        for (AbstractObject node : nodes) {
            Node n = (Node) node;
            String address = n.getPrimaryName();
            String description = n.getObjectName().equals(address) ? null : n.getObjectName();
            devices.put(address, description);
        }

        return devices;
    }

    /**
     * Thrown within this class to abort the sync methods; doImport's catch turns its message into
     * the error result.
     */
    private class NetxmsImporterException extends Exception {

        NetxmsImporterException(String message) {
            super(message);
        }

    }

}
