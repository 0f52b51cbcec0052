/*
 * Runs the operating system's ping command once against an address and reports whether its output
 * contains a round-trip time. The command and its timeout flags differ between Windows and other
 * systems. The process is awaited to completion before its standard output is read, joined into
 * one string and searched with a regex. False covers both a rejected address and no reply, while
 * null means starting, waiting on or reading the process failed.
 */
package net.dravevan.core.service.scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class PingTester {

    private static final Logger log = LoggerFactory.getLogger(PingTester.class);

    /**
     * Matches reply times such as "time=12.3 ms" or "time<1ms"; the optional decimal part and
     * optional space cover both forms.
     */
    private static final Pattern PING_RESPONSE_PATTERN = Pattern.compile("time[<=]\\d+\\.?\\d* ?ms");

    /**
     Ping address using native ping call

     @param address address to ping
     @param pingTimeoutMillis ping test timeout in milliseconds
     @return true if successful, false if ping reply is not received, null if native ping call fails
     */
    public Boolean test(final String address, final int pingTimeoutMillis) {

        BufferedReader in = null;

        try {

            boolean isWindows = System.getProperty("os.name")
                                      .toLowerCase()
                                      .contains("windows");

            // A leading dash would make ping read the address as an option, so such addresses are
            // refused; null or blank addresses also return false without starting a process.
            if (address == null || address.trim().isEmpty() || address.startsWith("-")) {
                log.debug("Address '{}' is not a valid ping target", address);
                return false;
            }

            // always execute only one ping
            final int pingCount = 1;

            final String[] pingCommand;
            if (isWindows) {
                pingCommand = new String[] {"ping", address, "-n", String.valueOf(pingCount), "-w",
                        String.valueOf(pingTimeoutMillis)};
            } else {
                // Integer division truncates, so 1500 ms becomes 1 second and anything under 1000
                // ms becomes 0.
                int pingTimeoutSeconds = pingTimeoutMillis / 1000;
                pingCommand = new String[] {"ping", address, "-c", String.valueOf(pingCount), "-W",
                        String.valueOf(pingTimeoutSeconds)};
            }

            Process exec = Runtime.getRuntime()
                                  .exec(pingCommand);
            exec.waitFor();

            StringBuilder sb = new StringBuilder();
            in = new BufferedReader(new InputStreamReader(exec.getInputStream()));

            String c;
            // Lines are appended with no separator between them, so a reply time is searched
            // across the whole joined output.
            while ((c = in.readLine()) != null) {
                sb.append(c);
            }

            Matcher m = PING_RESPONSE_PATTERN.matcher(sb.toString());
            return m.find();

        } catch (InterruptedException | IOException e) {

            log.error("Native ping call failed - unable to ping '{}'", address);
            log.debug("Ping fail reason", e);

            return null;

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }
}
