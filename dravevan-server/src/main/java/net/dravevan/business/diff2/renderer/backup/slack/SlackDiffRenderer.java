/*
 * Produces a plain-text unified diff of two Backup objects by assembling a DefaultDiffRenderer for
 * each call. It wires in BackupToStringConverter and this package's UnifiedContainerRenderer, and
 * returns the accumulated StringBuilder as a String.
 */
package net.dravevan.business.diff2.renderer.backup.slack;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.BackupToStringConverter;
import net.dravevan.schema.Backup;

public enum SlackDiffRenderer implements DiffRenderer<String, Backup, BackupDiffRendererContext> {
    /**
     * The enum constant holds no state, because render builds a fresh DefaultDiffRenderer on every
     * call.
     */
    INSTANCE;

    @Override
    public String render(Backup original, Backup revised, BackupDiffRendererContext context) throws DiffRendererException {
        // The diff context supplier copies the change-lines-by-block, ignore-empty-lines and
        // context-size settings from the caller's context, and it normalizes each line after
        // diffing with SpecialCharsNormalizeFunction; the final lambda keeps only the first of its
        // three results.
        return new DefaultDiffRenderer<>(
                new BackupToStringConverter(),
                new UnifiedContainerRenderer(),
                null,
                () -> new DefaultDiffContext.Builder()
                        .changeLinesByBlock(context.getChangeLinesByBlock())
                        .ignoreEmptyLines(context.getIgnoreEmptyLines())
                        .contextSize(context.getContextSize())
                        .afterDiffLineNormalizeFunction(SpecialCharsNormalizeFunction.INSTANCE)
                        .build(),
                () -> null,
                StringBuilder::new,
                (unifiedResult, splitOriginalResult, splitRevisedResult) -> unifiedResult.toString()
        ).render(original, revised, context);
    }
}
