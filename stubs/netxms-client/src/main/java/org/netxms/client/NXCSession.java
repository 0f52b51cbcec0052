// Stands in for the NetXMS Java client's NXCSession (org.netxms.client): connects to a NetXMS server (here a
// stand-in speaking the small line protocol below), logs in and reads the object tree.
//
// Protocol (TCP, UTF-8 text, one message per line, lines end with "\n", fields separated by a TAB):
//   client: LOGIN <TAB> login <TAB> password
//   server: OK                                  or   ERROR <TAB> message
//   client: OBJECTS
//   server: OBJECT <TAB> id <TAB> class <TAB> name <TAB> primaryName <TAB> parentIds    (one line per object)
//           ...
//           END                                 (or ERROR <TAB> message instead of the whole answer)
//   client: QUIT                                (then both sides close the connection)
// id is the object id (decimal), class the NetXMS object class number (2 = node, 5 = container, ...), primaryName
// the node's primary host name or address (empty for other objects), parentIds the ids of the parent objects,
// separated by commas (empty for a top-level object). In text fields (login, password, message, name, primaryName)
// a backslash is sent as "\\", a TAB as "\t", a line feed as "\n" and a carriage return as "\r".
package org.netxms.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Container;
import org.netxms.client.objects.Node;

public class NXCSession {

    private static final int CLASS_NODE = 2;
    private static final int CLASS_CONTAINER = 5;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String address;
    private final int port;
    private int connectTimeout = 30000;
    private Socket socket;
    private BufferedReader reader;
    private BufferedWriter writer;
    private final Map<Long, AbstractObject> objects = new LinkedHashMap<>();

    public NXCSession(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void connect() throws IOException {
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(address, port), connectTimeout);
            newSocket.setSoTimeout(READ_TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
            writer = new BufferedWriter(new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            newSocket.close();
            throw e;
        }
        socket = newSocket;
    }

    public void login(String login, String password) throws IOException {
        send("LOGIN", login, password);
        String[] answer = receive();
        if (!"OK".equals(answer[0])) {
            throw new IOException("Login failed: " + errorMessage(answer));
        }
    }

    /**
     * Reads the whole object tree; it replaces what an earlier call read.
     */
    public void syncObjects() throws IOException {
        send("OBJECTS");
        Map<Long, AbstractObject> received = new LinkedHashMap<>();
        for (String[] line = receive(); !"END".equals(line[0]); line = receive()) {
            if (!"OBJECT".equals(line[0]) || line.length < 6) {
                throw new IOException("Object synchronization failed: " + errorMessage(line));
            }
            AbstractObject object = createObject(line);
            received.put(object.getObjectId(), object);
        }
        objects.clear();
        objects.putAll(received);
    }

    private AbstractObject createObject(String[] fields) throws IOException {
        try {
            long id = Long.parseLong(fields[1]);
            int objectClass = Integer.parseInt(fields[2]);
            Set<Long> parentIds = new LinkedHashSet<>();
            for (String parentId : fields[5].split(",")) {
                if (!parentId.trim().isEmpty()) {
                    parentIds.add(Long.parseLong(parentId.trim()));
                }
            }
            switch (objectClass) {
                case CLASS_NODE:
                    return new Node(id, objectClass, fields[3], parentIds, objects, fields[4]);
                case CLASS_CONTAINER:
                    return new Container(id, objectClass, fields[3], parentIds, objects);
                default:
                    return new AbstractObject(id, objectClass, fields[3], parentIds, objects);
            }
        } catch (NumberFormatException e) {
            throw new IOException("Invalid object line: " + String.join(" ", fields), e);
        }
    }

    public AbstractObject findObjectById(long id) {
        return objects.get(id);
    }

    /**
     * The first object the filter accepts, or null.
     */
    public AbstractObject findObject(ObjectFilter filter) {
        for (AbstractObject object : objects.values()) {
            if (filter.filter(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Objects without a parent among the synced objects.
     */
    public AbstractObject[] getTopLevelObjects() {
        List<AbstractObject> topLevel = new ArrayList<>();
        for (AbstractObject object : objects.values()) {
            if (Collections.disjoint(object.getParentIds(), objects.keySet())) {
                topLevel.add(object);
            }
        }
        return topLevel.toArray(new AbstractObject[0]);
    }

    /**
     * Says goodbye and closes the connection; does nothing when not connected.
     */
    public void disconnect() {
        if (socket == null) {
            return;
        }
        try {
            send("QUIT");
        } catch (IOException e) {
            // the connection is closed anyway
        }
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to release
        }
        socket = null;
        reader = null;
        writer = null;
    }

    private void send(String command, String... fields) throws IOException {
        if (writer == null) {
            throw new IOException("Not connected");
        }
        StringBuilder line = new StringBuilder(command);
        for (String field : fields) {
            line.append('\t').append(escape(field));
        }
        writer.write(line.append('\n').toString());
        writer.flush();
    }

    private String[] receive() throws IOException {
        if (reader == null) {
            throw new IOException("Not connected");
        }
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("Connection closed by server");
        }
        String[] fields = line.split("\t", -1);
        for (int i = 1; i < fields.length; i++) {
            fields[i] = unescape(fields[i]);
        }
        return fields;
    }

    private static String errorMessage(String[] answer) {
        return "ERROR".equals(answer[0]) && answer.length > 1 ? answer[1] : "unexpected answer " + answer[0];
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                switch (next) {
                    case 't':
                        result.append('\t');
                        break;
                    case 'n':
                        result.append('\n');
                        break;
                    case 'r':
                        result.append('\r');
                        break;
                    default:
                        result.append(next);
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
