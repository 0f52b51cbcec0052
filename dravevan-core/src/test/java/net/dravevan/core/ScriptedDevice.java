/*
 * Connects an Expect session to a daemon thread that plays the device, through two pairs of piped
 * streams. The thread writes into toCore for the session to read, and the session's sends arrive
 * in fromCore. The thread cuts incoming bytes into lines, records each in received and writes back
 * the echo and reply. close ends the session, interrupts the thread and closes both pipe ends.
 */
package net.dravevan.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectBuilder;

/**
 * Test stand-in for a device terminal behind an Expect session: it sends the greeting, echoes each
 * line it receives and answers it with the reply mapped to that line (nothing if unmapped). Ctrl-C
 * is received as the line "^C".
 */
public final class ScriptedDevice implements Closeable {

    private final PipedOutputStream toCore = new PipedOutputStream();
    /**
     * The 65536-byte buffers hold a long reply until the other side reads it, since a piped writer
     * blocks once the buffer is full.
     */
    private final PipedInputStream fromCore = new PipedInputStream(65536);
    /**
     * Copy-on-write because the device thread appends while the test thread reads.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Thread thread;
    private final Expect expect;

    public ScriptedDevice(String greeting, Map<String, String> replies) throws IOException {
        PipedInputStream coreInput = new PipedInputStream(toCore, 65536);
        PipedOutputStream coreOutput = new PipedOutputStream(fromCore);

        // Started before the Expect session exists, so the greeting waits in the pipe buffer until
        // the session reads it. As a daemon, a thread blocked in read cannot keep the JVM alive.
        thread = new Thread(() -> run(greeting, replies), "scripted-device");
        thread.setDaemon(true);
        thread.start();

        // Each sendLine ends with "\r", which the device thread takes as the end of a line.
        expect = new ExpectBuilder()
                .withInputs(coreInput)
                .withOutput(coreOutput)
                .withExceptionOnFailure()
                .withTimeout(3, TimeUnit.SECONDS)
                .withLineSeparator("\r")
                .build();
    }

    private void run(String greeting, Map<String, String> replies) {
        try {
            write(greeting);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = fromCore.read()) != -1) {
                // Byte 3 is ASCII ETX, sent for Ctrl-C. It is recorded without clearing the line
                // buffer, so "ab", Ctrl-C, "\r" records "^C" and then "ab".
                if (c == 3) {
                    // ctrl-c
                    received.add("^C");
                    write("^C\r\n" + replies.getOrDefault("^C", ""));
                } else if (c == '\r' || c == '\n') {
                    received.add(line.toString());
                    write(line + "\r\n" + replies.getOrDefault(line.toString(), ""));
                    line.setLength(0);
                } else {
                    // Each byte becomes one char, so a multi-byte UTF-8 character arrives as
                    // several chars.
                    line.append((char) c);
                }
            }
        } catch (IOException ignored) {
            // the session was closed
        }
    }

    /**
     * Flushing after each write lets the session see the data as soon as it is written.
     */
    private void write(String data) throws IOException {
        toCore.write(data.getBytes(StandardCharsets.UTF_8));
        toCore.flush();
    }

    public Expect getExpect() {
        return expect;
    }

    /**
     * Lines the device received, in order.
     */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public void close() throws IOException {
        // Closing fromCore makes the thread's blocked read fail with an IOException, which run
        // catches, so the thread ends.
        expect.close();
        thread.interrupt();
        toCore.close();
        fromCore.close();
    }
}
