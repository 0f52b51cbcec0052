/*
 * Turns a backup into the text that gets diffed. Its bytes are decoded with the context charset,
 * or with UTF-8 when none is set. Then, if the context asks for it, dynamic content is filtered
 * out according to the backup's device type.
 */
package net.dravevan.business.diff2.renderer.backup;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.dravevan.business.backup.filters.text.TextBackupFilterUtils;
import net.dravevan.business.diff2.renderer.RepresentationConverter;
import net.dravevan.schema.Backup;

/**
 * Backup to {@link String} converter.
 */
public final class BackupToStringConverter implements RepresentationConverter<Backup, BackupDiffRendererContext> {
    @Override
    public String convert(Backup backup, BackupDiffRendererContext context) {

        /*
         *  backup content decoded as String, UTF-8 when no charset is set
         */
        String stringBackup = new String(backup.getBytesBackup(),
                Objects.nonNull(context.getCharset()) ? context.getCharset() : StandardCharsets.UTF_8);

        // Filtering works on the decoded string, so it has to come after decoding.
        if (context.isFilterDynamicContent()) {
            stringBackup = TextBackupFilterUtils.filterDynamicContent(backup.getDevice().getType(), stringBackup);
        }

        return stringBackup;
    }
}
