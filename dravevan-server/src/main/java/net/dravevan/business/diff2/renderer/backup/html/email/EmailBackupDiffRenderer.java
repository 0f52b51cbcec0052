/*
 * Renders the unified HTML diff of two backups for email. Each call builds a DefaultDiffRenderer
 * from the backup-to-text converter, the email unified container renderer and a diff context taken
 * from the render context. Added and removed text is wrapped by the two tag functions. The result
 * keeps only the unified output, with a null split.
 */
package net.dravevan.business.diff2.renderer.backup.html.email;

import java.util.function.Function;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.BackupToStringConverter;
import net.dravevan.business.diff2.renderer.backup.html.HtmlDiff;
import net.dravevan.business.diff2.renderer.backup.html.HtmlNormalizeFunction;
import net.dravevan.schema.Backup;

/**
 * Email backup diff renderer.
 */
public enum EmailBackupDiffRenderer implements DiffRenderer<HtmlDiff, Backup, BackupDiffRendererContext> {
    /**
     * Single shared instance; the enum holds no per-call state, since render builds its renderer
     * and diff context anew each time.
     */
    INSTANCE;

    /**
     * Given true it returns the opening styled span for added text; given false it returns the
     * matching closing span.
     */
    private static final Function<Boolean, String> ADD_TAG_FUNCTION = f -> f.booleanValue() ? "<span style=\"display: inline-block; background-color: #96d349; white-space: pre-wrap !important;word-break: break-word;padding: 2px 0;\">" : "</span>";
    /**
     * Same contract as ADD_TAG_FUNCTION, with its own span style for removed text.
     */
    static final Function<Boolean, String> REMOVE_TAG_FUNCTION = f -> f.booleanValue() ? "<span style=\"display: inline-block; background-color: #f0b9bb; white-space: pre-wrap !important;word-break: break-word;padding: 2px 0;\">" : "</span>";
    

    @Override
    public HtmlDiff render(Backup original, Backup revised, BackupDiffRendererContext context) throws DiffRendererException {
        // Only changeLinesByBlock, ignoreEmptyLines and contextSize are copied into the diff
        // context. The charset and the filter flag reach BackupToStringConverter through the same
        // render context instead. The final lambda drops both split results.
        return new DefaultDiffRenderer<>(new BackupToStringConverter(),
                new UnifiedContainerRenderer(UnifiedRowRenderFactory::new),
                null,
                () -> new DefaultDiffContext.Builder()
                        .changeLinesByBlock(context.getChangeLinesByBlock())
                        .ignoreEmptyLines(context.getIgnoreEmptyLines())
                        .contextSize(context.getContextSize())
                        .removeTagFunction(REMOVE_TAG_FUNCTION)
                        .addTagFunction(ADD_TAG_FUNCTION)
                        .beforeDiffLineNormalizeFunction(HtmlNormalizeFunction.INSTANCE)
                        .build(),
                () -> null,
                StringBuilder::new,
                (unifiedResult, splitOriginalResult, splitRevisedResult) -> new HtmlDiff(unifiedResult, null)
        ).render(original, revised, context);
    }
}
