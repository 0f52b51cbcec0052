/*
 * Stand-in for a NetXMS server (not a NetXMS server): speaks the line protocol written at the top of
 * stubs/netxms-client's NXCSession on localhost, accepts only the login it was started with and serves the object
 * tree of a text file, read anew on every OBJECTS request. Each line of that file is one object,
 * id|class|name|primary name|parent ids (class 5 = container, 2 = node; parent ids separated by commas); lines
 * starting with # and empty lines are skipped. Every line received is printed.
 * Start: java -jar netxms-server.jar port login password objects-file
 */
package net.dravevan.stubs.netxms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NetxmsServerStandIn {

    private final ServerSocket serverSocket;
    private final String login;
    private final String password;
    private final Path objectsFile;

    public NetxmsServerStandIn(int port, String login, String password, Path objectsFile) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.login = login;
        this.password = password;
        this.objectsFile = objectsFile;
    }

    public static void main(String[] args) throws IOException {
        NetxmsServerStandIn standIn = new NetxmsServerStandIn(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
        standIn.start();
        System.out.println("NetXMS server stand-in serving " + args[3] + " on localhost:" + standIn.getPort());
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread session = new Thread(() -> serve(socket), "netxms-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "netxms-acceptor");
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            boolean loggedIn = false;
            for (String line = in.readLine(); line != null && !line.equals("QUIT"); line = in.readLine()) {
                System.out.println("NetXMS request: " + line);
                String[] fields = line.split("\t", -1);
                if (fields[0].equals("LOGIN") && fields.length == 3) {
                    loggedIn = fields[1].equals(escape(login)) && fields[2].equals(escape(password));
                    out.write(loggedIn ? "OK\n" : "ERROR\tInvalid login name or password\n");
                } else if (fields[0].equals("OBJECTS") && loggedIn) {
                    out.write(objects());
                } else {
                    out.write(loggedIn ? "ERROR\tUnknown request\n" : "ERROR\tNot logged in\n");
                }
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("NetXMS session ended: " + e.getMessage());
        }
    }

    private String objects() {
        StringBuilder answer = new StringBuilder();
        try {
            for (String line : Files.readAllLines(objectsFile, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                if (fields.length != 5) {
                    return "ERROR\t" + escape("Invalid object line: " + line) + "\n";
                }
                answer.append("OBJECT");
                for (String field : fields) {
                    answer.append('\t').append(escape(field.trim()));
                }
                answer.append('\n');
            }
        } catch (IOException e) {
            return "ERROR\t" + escape("Cannot read " + objectsFile + ": " + e.getMessage()) + "\n";
        }
        return answer.append("END\n").toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }
}
