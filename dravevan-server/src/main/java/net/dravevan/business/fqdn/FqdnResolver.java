/*
 * Finds the machine's fully qualified domain name by running an operating-system command and wraps
 * the result in an FQDN. On Windows it runs net config workstation and pulls the full computer
 * name out with a regex. If that command or the parsing fails, it falls back to the canonical host
 * name of the local address. Elsewhere it runs hostname -f with no fallback. getOutputOf runs a
 * command and collects stdout, returning null on any failure, and cleanupProcess closes the
 * process streams afterwards. A null or empty result becomes an unavailable FQDN.
 */
package net.dravevan.business.fqdn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.unsorted.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FqdnResolver {

    private static final Logger log = LoggerFactory.getLogger(FqdnResolver.class);

    /**
     * Case-insensitive and multiline, so ^ and $ match at each line of the command output; group 1
     * captures everything after the label and the spaces that follow it.
     */
    private static final Pattern WINDOWS_FQDN_REGEX = Pattern.compile("(?im)^full computer name +(.+)$");

    public static FQDN getSystemFqdn() {
        String fqdn;
        if (Util.isWindows()) {
            // Null here means the command exited non-zero, wrote to stderr, hit an I/O error or
            // was interrupted; the fallback below handles that case.
            fqdn = getOutputOf("cmd /c net config workstation");
            if (fqdn != null) {
                Matcher m = WINDOWS_FQDN_REGEX.matcher(fqdn);
                if (! m.find()) {
                    log.warn("Unable to parse output of '{}' for the system FQDN. Output: '{}'", "net config workstation", fqdn);
                    fqdn = null;
                } else {
                    fqdn = m.group(1);
                }
            }
            // Reached both when the command failed and when its output had no matching line.
            if (fqdn == null) {
                try {
                    log.info("Falling back to FQDN lookup through localhost due to previous error");
                    fqdn = InetAddress.getLocalHost().getCanonicalHostName();
                } catch (UnknownHostException e) {
                    log.warn("Error looking up system FQDN: '{}', '{}'", e.getClass().getSimpleName(), e.getMessage());
                }
            }
        } else {
            // No fallback on this branch: a null result goes straight to an unavailable FQDN.
            fqdn = getOutputOf("hostname -f");
        }

        // An empty string, for example from a command that printed nothing, is treated like a
        // failure.
        if (fqdn == null || fqdn.isEmpty()) {
            return new FQDN(null);
        }

        // Trimming removes surrounding whitespace, such as trailing spaces captured by the regex
        // group.
        return new FQDN(fqdn.trim());
    }

    /**
     * Blocks until the command exits, then returns its stdout lines joined with newlines.
     * Returns null on a non-zero exit, on any stderr output, on an I/O error or on an interrupt.
     */
    private static String getOutputOf(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Waits for the process to exit before any stream is read, so output is only read once
            // the command has finished.
            int exitValue = process.waitFor();

            if (exitValue != 0) {
                log.warn("Error looking up system FQDN. Lookup process exited with exit code '{}'", exitValue);
                return null;
            } else {
                BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String line;
                // Any stderr output readable at this point makes the call return null even though
                // the exit code was 0.
                if (stdError.ready()) {
                    StringBuilder errOutput = new StringBuilder();
                    while ((line = stdError.readLine()) != null) {
                        errOutput.append(line);
                    }
                    log.warn("Error looking up system FQDN. Lookup process produced error: '{}'", errOutput.toString());
                    return null;

                } else {
                    StringBuilder stdOutput = new StringBuilder();
                    while ((line = stdOut.readLine()) != null) {
                        if (stdOutput.length() > 0) {
                            stdOutput.append('\n');
                        }
                        stdOutput.append(line);
                    }
                    return stdOutput.toString();
                }
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so callers can still see it; the method then falls
            // through and returns null.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            log.warn("Error looking up system FQDN: '{}', '{}'", e.getClass().getSimpleName(), e.getMessage());
        } finally {
            // Runs on every path, including the early returns inside the try, so the streams are
            // closed whatever the outcome.
            cleanupProcess(process);
        }

        return null;
    }

    private static void cleanupProcess(Process p) {
        // Null when exec itself threw, so there is nothing to close.
        if (p == null) {
            return;
        }

        // failures while closing the streams are ignored
        try { p.getOutputStream().close(); } catch (IOException ignored) {}
        try { p.getInputStream().close(); } catch (IOException ignored)  {}
        try { p.getErrorStream().close(); } catch (IOException ignored)  {}
    }
}
