/*
 * Static helpers shared by the notification messages: they filter devices and collect their ids,
 * order devices by address, render batch results as text rows or an HTML table, list devices
 * within a size limit and pack backups into a zip archive. The message builders use
 * sortByAddresses and addDeviceList together: the first orders the devices with IPv4 first by
 * numeric value, and the second prints them and shortens long plain-text lists.
 */
package net.dravevan.unsorted;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.NonNull;

import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.common.ui.StringExtractor;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.support.html.Column;
import net.dravevan.common.ui.support.html.Row;
import net.dravevan.common.ui.support.html.Table;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.JobType;

/**
 * Class with static utility methods.
 *
 */
public class Util {

    /**
     * Formats to minute precision. SimpleDateFormat is not thread-safe, so every use must hold its
     * lock, as formatBackupDate does.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm");

    /**
     * Filter devices by their job type. Devices with a job type other than NONE are removed and counted.
     *
     * @param devices {@link Iterable} of resolved {@link Device}s to be filtered
     * @return Array of length 2 with counted removed devices; first index = discovery, second index = backup
     */
    public static int[] filterDevicesByJobType(Iterable<Device> devices) {
        int discoveryDuplicity = 0;
        int backupDuplicity = 0;

        // An explicit iterator is used because removing items inside a for-each loop would fail;
        // the Iterable's iterator must therefore support remove.
        for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext(); ) {
            Device d = iterator.next();

            if (!JobType.NONE.equals(d.getJobType())) {
                iterator.remove();
                switch (d.getJobType()) {
                    case DISCOVERY:
                        discoveryDuplicity++;
                        break;
                    case BACKUP:
                        backupDuplicity++;
                        break;
                    // Job types other than NONE, DISCOVERY and BACKUP are still removed, but
                    // neither slot counts them.
                    default:
                        break;
                }
            }
        }

        return new int[] {discoveryDuplicity, backupDuplicity};
    }

    public static Set<Long> toIds(@NonNull Collection<? extends AbstractEntity> entities) {
        if (entities == null) {
            throw new NullPointerException("entities");
        } else {
            // The set is sized to the input; entities that share an id produce one entry, so the
            // set can be smaller than the input.
            Set<Long> ids = new HashSet<>(entities.size());

            for (AbstractEntity entity : entities) {
                ids.add(entity.getId());
            }

            return ids;
        }
    }

    public static String buildBatchExecutionFinishedHtmlMessage(BatchExecutionFinishedEvent event, String FQDN) {
        final String newLine = "<br>";

        StringBuilder builder = new StringBuilder();

        if (JobType.DISCOVERY.equals(event.getOriginalJobType())) {
            builder.append("<span>").append("Discovery result").append("</span>");
        } else {
            builder.append("<span>").append("Backup result").append("</span>");
        }

        builder.append(newLine);

        // The host name line is skipped for null or empty input, which leaves only the blank line
        // below.
        if (Objects.nonNull(FQDN) && !FQDN.isEmpty()) {
            builder.append(FQDN).append(newLine);
        }

        builder.append(newLine);

        List<Tuple<Object, Object>> tupleCollection = Util.extractBatchExecutionFinishedEventData(event);
        Table table = new Table().withStyle("text-align:left").withStyle("width:150px");

        // Each counter becomes a two-column row of label and value, and String.valueOf turns both
        // into text.
        for (Tuple<Object, Object> tuple : tupleCollection) {
            table.withRow(new Row()
                    .withColumn(new Column(String.valueOf(tuple.getX())))
                    .withColumn(new Column(String.valueOf(tuple.getY()))));
        }

        builder.append(table.toString());

        return builder.toString();
    }

    static List<Tuple<Object, Object>> extractBatchExecutionFinishedEventData(BatchExecutionFinishedEvent event) {
        List<Tuple<Object, Object>> tupleCollection = new ArrayList<>();

        // The success count is always listed; every other counter is listed only when it is
        // positive.
        tupleCollection.add(new Tuple<>("Succeed", event.getSucceed()));
        if (event.getFailed() > 0) {
            tupleCollection.add(new Tuple<>("Failed", event.getFailed()));
        }
        if (event.getUnManaged() > 0) {
            tupleCollection.add(new Tuple<>("Not managed", event.getUnManaged()));
        }
        if (event.getCancelled() > 0) {
            // The row appears only when cancelled is positive, but it shows cancelled plus
            // replaced: 2 and 3 give 5, while 0 and 3 give no row.
            tupleCollection.add(new Tuple<>("Cancelled while processed", event.getCancelled() + event.getReplaced()));
        }
        if (event.getReSent() > 0) {
            tupleCollection.add(new Tuple<>("Re-sent for " + event.getNextJobType().toString().toLowerCase(), event.getReSent()));
        }
        if (event.getNotReceived() > 0) {
            tupleCollection.add(new Tuple<>("Timed out", event.getNotReceived()));
        }

        return tupleCollection;
    }

    public static byte[] zipBackups(List<Backup> backups, boolean replaceLineEnding) throws ZipException {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ZipOutputStream zos = new ZipOutputStream(baos);
        try {
            int counter = 0;

            for (Backup backup : backups) {
                final ZipEntry entry =
                        new ZipEntry(String.format("Backup_%s_%s_%d.txt", backup.getDevice().getAddress(), Util.formatBackupDate(backup), ++counter));
                entry.setSize(backup.getBytesBackup().length);
                zos.putNextEntry(entry);
                byte[] backupBytes = backup.getBytesBackup();
                if (replaceLineEnding) {
                    String backupString = new String(backupBytes);
                    // Conversion is skipped when any CRLF already occurs, so mixed line endings
                    // stay as stored; otherwise each LF becomes CRLF, using the platform default
                    // charset.
                    if (!backupString.contains("\r\n")) {
                        backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                    }
                }
                zos.write(backupBytes);
                zos.closeEntry();
            }

            zos.close();
        } catch (Exception e) {
            // Any exception raised while building the archive is wrapped in the project's
            // ZipException.
            throw new ZipException(e);
        }

        return baos.toByteArray();
    }

    public static String formatBackupDate(Backup backup) {
        synchronized (sdf) {
            // The create time is stored in seconds and is scaled to milliseconds, then formatted
            // in the JVM's default time zone.
            return sdf.format(new Date(backup.getCreateTime() * 1000L));
        }
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    private static final Pattern IPv4_PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static <T extends AbstractEntity> List<T> sortByAddresses(Collection<T> entities, boolean asc, boolean ipFirst, StringExtractor<T> extractor) {
        List<T> ips = new ArrayList<>();
        List<T> fqdns = new ArrayList<>();

        // Addresses that match the IPv4 pattern go to ips; everything else, such as host names,
        // goes to fqdns.
        entities.forEach(o -> (IPv4_PATTERN.matcher(extractor.extract(o)).matches() ? ips : fqdns).add(o));

        Comparator<T> ipv4Cmp = Comparator.comparing(o -> toNumeric(extractor.extract(o)));
        ips.sort(asc ? ipv4Cmp : ipv4Cmp.reversed());

        Comparator<T> fqdnCmp = (o, o2) -> extractor.extract(o).compareToIgnoreCase(extractor.extract(o2));
        fqdns.sort(asc ? fqdnCmp : Collections.reverseOrder(fqdnCmp));

        // ipFirst decides which group comes first; the result is a new list, and the input
        // collection is not reordered.
        return ipFirst ? Stream.concat(ips.stream(), fqdns.stream()).collect(Collectors.toList()) : Stream.concat(fqdns.stream(), ips.stream()).collect(Collectors.toList());
    }

    // converts a dotted IPv4 address to its numeric value
    private static Long toNumeric(String ip) {
        Scanner sc = new Scanner(ip).useDelimiter("\\.");
        Long l = (sc.nextLong() << 24) + (sc.nextLong() << 16) + (sc.nextLong() << 8) + sc.nextLong();
        sc.close();
        return l;
    }

    public static boolean notEquals(Object obj1, Object obj2) {
        // Returns false when both are null and true when exactly one is null; otherwise it returns
        // the negation of obj1.equals(obj2).
        return (Objects.nonNull(obj1) || Objects.nonNull(obj2)) && (Objects.isNull(obj1) || !obj1.equals(obj2));
    }

    public static String buildBackupsChangedMessage(Collection<Device> devices, String newLine, boolean formatForEmail) {
        List<Device> sortedDevices = Util.sortByAddresses(devices, true, true, Device::getAddress);

        final StringBuilder messageBuilder = new StringBuilder();

        // Produces the same device list as the configuration-change message, but without a System
        // line or a blank line after the header.
        messageBuilder.append("Device configuration changed:").append(newLine);

        return Util.addDeviceList(messageBuilder, sortedDevices, formatForEmail, newLine);
    }

    static String addDeviceList(StringBuilder messageBuilder, List<Device> devices, boolean formatForEmail, String newLine) {
        int linesPrinted = devices.size();
        // Email lists every device. Other channels show all devices when there are up to 24, and
        // only 20 once there are 25 or more.
        if (!formatForEmail) {
            // 20 devices + reserve for "...", "more devices omitted"
            linesPrinted = devices.size() < 25 ? devices.size() : 20;
        }

        for (int i = 0; i < linesPrinted; i++) {
            Device device = devices.get(i);
            messageBuilder.append(device.getAddress());
            if (Objects.nonNull(device.getDescription()) && !device.getDescription().trim().isEmpty()) {
                messageBuilder.append(" - ").append(device.getDescription());
            }
            messageBuilder.append(newLine);
        }

        // With 30 devices outside email this prints 20 lines, then "...", then "10 more devices
        // omitted due to message size limit." with no trailing separator.
        if (linesPrinted < devices.size()) {
            messageBuilder.append("...").append(newLine).append(devices.size() - linesPrinted).append(" more devices omitted due to message size limit.");
        }

        return messageBuilder.toString();
    }
}
