/*
 * Buffers device output per address in memory and appends it to one text file in batches. Callers
 * push outputs through write, which buffers only while caching is allowed. Each run takes a
 * snapshot of the buffer, empties it and appends one timestamped block per address. A read-write
 * lock keeps buffering and snapshotting apart, and a separate monitor serializes appends and
 * deletion of the file.
 */
package net.dravevan.business.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.NonNull;

import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.WritingDeviceOutputFailedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.DeviceOutput;

public class DeviceOutputFile extends AbstractEventProducer implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DeviceOutputFile.class);
    private static final String SEPARATOR = " > ";

    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Starts false, so every write is dropped until allowCaching is called.
     */
    private final AtomicBoolean allowCaching = new AtomicBoolean();
    private Path path;
    private final Object fileLock = new Object();
    /**
     * Merges share the read lock because the concurrent map merges each key atomically; run takes
     * the write lock so no merge can land between its copy and its clear.
     */
    private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    DeviceOutputFile(@NonNull String path) {

        this.path = Paths.get(path);
    }

    public void create() throws IOException {

        log.debug("Creating new file: {}", path);
        // Returns false rather than failing when the file already exists.
        boolean created = path.toFile().createNewFile();
        if (created) {
            log.debug("File created");
        } else {
            log.debug("File already exist");
        }
    }

    public void write(final DeviceOutput output) {

        log.debug("Caching output {}", output);

        if (this.allowCaching.get()) {

            Lock readLock = this.cacheLock.readLock();
            readLock.lock();
            try {
                // Concatenates onto any text already buffered for the address: outputs x and then
                // y for address A leave xy.
                this.cache.merge(output.getAddress(), output.getOutput(), String::concat);
            } finally {
                readLock.unlock();
            }
        }
    }

    public boolean delete() throws IOException {

        boolean deleted = false;
        synchronized (fileLock) {
            // Held so that deletion cannot interleave with an append from run.
            deleted = Files.deleteIfExists(path);
        }
        if (deleted) {
            log.debug("File has been deleted");
        } else {
            log.debug("File did not exists");
        }
        return deleted;
    }

    private byte[] format(String address, String output) {

        // Builds the current time, the separator, the address, a line break, the output and
        // another line break, so a header ending in "> A" is followed by the line xy; the bytes
        // use the platform default charset.
        return (df.format(new Date(System.currentTimeMillis())) + DeviceOutputFile.SEPARATOR + address + System.lineSeparator() + output + System.lineSeparator()).getBytes();
    }

    @Override
    public void run() {

        DeviceOutputFile.log.debug("Writing to device output file");

        Map<String, String> cacheImage;
        Lock writeLock = this.cacheLock.writeLock();
        writeLock.lock();
        try {
            // Copying and clearing under the write lock means buffered text is neither lost nor
            // written twice.
            cacheImage = new HashMap<>(this.cache);
            this.cache.clear();
        } finally {
            writeLock.unlock();
        }

        for (Map.Entry<String, String> entry : cacheImage.entrySet()) {
            synchronized (this.fileLock) {
                // A failed append is logged and reported as an event, and the remaining addresses
                // are still written; the failed entry's text is not put back into the buffer.
                try {
                    Files.write(
                            this.path,
                            format(entry.getKey(), entry.getValue()),
                            StandardOpenOption.CREATE,
                            StandardOpenOption.WRITE,
                            StandardOpenOption.APPEND
                    );
                } catch (IOException e) {
                    log.warn("Failed to write to file '{}', cause: '{}'", path.toString(), e.getMessage());
                    this.addEvent(new WritingDeviceOutputFailedEvent(path.toString(), e));
                }
            }
        }
    }

    public void allowCaching() {
        this.allowCaching.set(Boolean.TRUE);
    }

    public void disallowCaching() {
        this.allowCaching.set(Boolean.FALSE);
    }

    public DeviceOutputFile() {
    }
}
