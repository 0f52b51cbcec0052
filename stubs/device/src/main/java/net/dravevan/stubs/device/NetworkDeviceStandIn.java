/*
 * Stand-in for a network device (not a device): one Cisco IOS router that listens on localhost over SSH (Apache MINA
 * sshd, server identification "SSH-2.0-Cisco-1.25", password login) and Telnet ("Username:"/"Password:" login). Its
 * command line echoes what is typed, takes CR, LF or CRLF as Enter and Ctrl-C as cancel, and knows: show version,
 * enable (with its password), show running-config [view full], show startup-config (the configuration file, read anew
 * on every request and paged with --More--), configure terminal ... end, exit.
 * Start: java -jar device-exec.jar [ssh-port=2222] [telnet-port=2323] [username=admin] [password=admin]
 *        [enable-password=enable] [hostname=Router] [config=running-config.txt]
 */
package net.dravevan.stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class NetworkDeviceStandIn {

    private static final int PAGE_LINES = 20;
    private static final String MORE = " --More-- ";
    private static final String INVALID = "% Invalid input detected at '^' marker.";

    private final Map<String, String> settings;
    private final SshServer ssh = SshServer.setUpDefaultServer();
    private ServerSocket telnet;

    public NetworkDeviceStandIn(Map<String, String> settings) {
        this.settings = new HashMap<>(Map.of("ssh-port", "2222", "telnet-port", "2323", "username", "admin",
                "password", "admin", "enable-password", "enable", "hostname", "Router", "config", "running-config.txt"));
        this.settings.putAll(settings);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Map<String, String> settings = new HashMap<>();
        for (String arg : args) {
            settings.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        NetworkDeviceStandIn device = new NetworkDeviceStandIn(settings);
        device.start();
        System.out.printf("Device stand-in '%s': SSH on localhost:%d, Telnet on localhost:%d%n",
                device.settings.get("hostname"), device.getSshPort(), device.getTelnetPort());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        ssh.setKeyPairProvider(hostKey);
        ssh.setHost("127.0.0.1");
        ssh.setPort(Integer.parseInt(settings.get("ssh-port")));
        CoreModuleProperties.SERVER_IDENTIFICATION.set(ssh, "Cisco-1.25");
        ssh.setPasswordAuthenticator((username, password, session) -> isValidLogin(username, password));
        ssh.setShellFactory(channel -> new Shell());
        ssh.start();

        telnet = new ServerSocket(Integer.parseInt(settings.get("telnet-port")), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTelnet, "telnet-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        ssh.stop(true);
        telnet.close();
    }

    public int getSshPort() {
        return ssh.getPort();
    }

    public int getTelnetPort() {
        return telnet.getLocalPort();
    }

    private boolean isValidLogin(String username, String password) {
        return settings.get("username").equals(username) && settings.get("password").equals(password);
    }

    private void acceptTelnet() {
        while (!telnet.isClosed()) {
            try {
                Socket socket = telnet.accept();
                Thread session = new Thread(() -> {
                    try (socket) {
                        Terminal terminal = new Terminal(socket.getInputStream(), socket.getOutputStream());
                        for (int attempt = 0; attempt < 3; attempt++) {
                            terminal.write("\r\nUsername: ");
                            String username = terminal.readLine(true);
                            terminal.write("Password: ");
                            String password = terminal.readLine(false);
                            if (isValidLogin(username, password)) {
                                new CommandLine(terminal).run();
                                return;
                            }
                            terminal.write("\r\n% Authentication failed\r\n");
                        }
                    } catch (IOException ignored) {
                        // the client hung up
                    }
                }, "telnet-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException ignored) {
                // closed by stop()
            }
        }
    }

    /**
     * Reads keys from the client, leaving out Telnet option negotiation, and writes text back.
     */
    private static class Terminal {
        private final InputStream in;
        private final OutputStream out;
        private boolean lastWasCr;

        Terminal(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /**
         * @return the next key: a character, '\r' for Enter or 3 for Ctrl-C; -1 at the end of input
         */
        int readKey() throws IOException {
            while (true) {
                int c = in.read();
                if (c == 255) {
                    int command = in.read();
                    if (command == 250) {
                        // sub-negotiation, up to IAC SE
                        int previous = 0;
                        for (int b = in.read(); b != -1 && !(previous == 255 && b == 240); b = in.read()) {
                            previous = b;
                        }
                    } else if (command >= 251 && command <= 254) {
                        in.read();
                    }
                    continue;
                }
                boolean afterCr = lastWasCr;
                lastWasCr = c == '\r';
                if ((c == '\n' || c == 0) && afterCr) {
                    continue;
                }
                return c == '\n' ? '\r' : c;
            }
        }

        /**
         * @return the line typed up to Enter, or null when the client cancelled it with Ctrl-C
         */
        String readLine(boolean echo) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = readKey(); c != '\r'; c = readKey()) {
                if (c == -1) {
                    throw new IOException("end of input");
                }
                if (c == 3) {
                    return null;
                }
                if (c == 8 || c == 127) {
                    if (line.length() > 0) {
                        line.setLength(line.length() - 1);
                        if (echo) {
                            write("\b \b");
                        }
                    }
                } else if (c >= 32) {
                    line.append((char) c);
                    if (echo) {
                        write(String.valueOf((char) c));
                    }
                }
            }
            write("\r\n");
            return line.toString();
        }
    }

    /**
     * The router's command line, from the first prompt until the client leaves.
     */
    private class CommandLine implements Runnable {
        private final Terminal terminal;
        private String mode = ">";

        CommandLine(Terminal terminal) {
            this.terminal = terminal;
        }

        @Override
        public void run() {
            try {
                terminal.write("\r\n" + prompt());
                String line;
                while (true) {
                    line = terminal.readLine(true);
                    if (line == null) {
                        terminal.write("\r\n" + prompt());
                        continue;
                    }
                    if (!execute(line.trim())) {
                        return;
                    }
                    terminal.write(prompt());
                }
            } catch (IOException ignored) {
                // the client hung up
            }
        }

        private String prompt() {
            return settings.get("hostname") + mode;
        }

        private boolean execute(String command) throws IOException {
            boolean enabled = !">".equals(mode);
            if (command.isEmpty()) {
                return true;
            }
            // Every command typed in configuration mode is accepted in silence and changes
            // nothing, and Ctrl-Z is dropped by readLine; on IOS the commands take effect and
            // Ctrl-Z leaves configuration mode.
            if ("(config)#".equals(mode)) {
                if ("end".equals(command) || "exit".equals(command)) {
                    mode = "#";
                }
                return true;
            }
            // Commands match only as whole, exact strings, so abbreviations such as "sh run" or
            // "conf t", which IOS accepts, get the invalid-input answer here.
            switch (command) {
                case "exit":
                case "logout":
                    return false;
                case "show version":
                    // Version, uptime and hardware are fixed text, whereas IOS reports its actual
                    // uptime.
                    terminal.write("Cisco IOS Software, ISR Software (X86_64_LINUX_IOSD-UNIVERSALK9-M), Version 16.9.4\r\n"
                            + settings.get("hostname") + " uptime is 1 day, 2 hours, 3 minutes\r\n"
                            + "cisco ISR4331/K9 (1RU) processor with 1795999K/6147K bytes of memory.\r\n");
                    return true;
                case "enable":
                    if (!enabled) {
                        terminal.write("Password: ");
                        String password = terminal.readLine(false);
                        if (settings.get("enable-password").equals(password)) {
                            mode = "#";
                        } else {
                            terminal.write("% Access denied\r\n\r\n");
                        }
                    }
                    return true;
                case "configure terminal":
                    if (enabled) {
                        terminal.write("Enter configuration commands, one per line.  End with CNTL/Z.\r\n");
                        mode = "(config)#";
                        return true;
                    }
                    break;
                case "show running-config view full":
                case "show running-config":
                case "show startup-config":
                    if (enabled) {
                        // The running and the startup configuration are both read from the same
                        // file, whereas IOS keeps the two apart.
                        showPaged(new String(Files.readAllBytes(configFile()), StandardCharsets.UTF_8));
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // The caret always stands at the same column, whereas IOS puts it under the first
            // character it could not parse.
            terminal.write("                 ^\r\n" + INVALID + "\r\n\r\n");
            return true;
        }

        private Path configFile() {
            return Paths.get(settings.get("config"));
        }

        private void showPaged(String text) throws IOException {
            String[] lines = text.replace("\r\n", "\n").split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0 && i % PAGE_LINES == 0) {
                    terminal.write(MORE);
                    int key = terminal.readKey();
                    // the pager prompt is wiped out as IOS does it: back over "--More-- ", blank "--More--", back again
                    terminal.write("\b".repeat(9) + " ".repeat(8) + "\b".repeat(9));
                    // Enter brings a whole further page here, whereas on IOS it brings one more
                    // line.
                    if (key != ' ' && key != '\r') {
                        return;
                    }
                }
                terminal.write(lines[i] + "\r\n");
            }
        }
    }

    /**
     * The SSH shell channel, running the command line on its own thread.
     */
    private class Shell implements Command {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exitCallback;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exitCallback = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            Thread session = new Thread(() -> {
                new CommandLine(new Terminal(in, out)).run();
                exitCallback.onExit(0);
            }, "ssh-session");
            session.setDaemon(true);
            session.start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
