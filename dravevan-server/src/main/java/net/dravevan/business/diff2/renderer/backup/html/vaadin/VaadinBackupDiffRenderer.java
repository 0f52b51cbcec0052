/*
 * Builds an HTML diff of two Backup objects by wiring a DefaultDiffRenderer with backup-specific
 * parts. BackupToStringConverter turns the backups into text, and this package's container
 * renderers write the unified and split outputs. The lambda at the end packs the three results
 * into an HtmlDiff, with the two split results held in HtmlDiff.Split. Diff options come from the
 * given context, while the add and remove span functions are fixed here.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin;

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

public enum VaadinBackupDiffRenderer implements DiffRenderer<HtmlDiff, Backup, BackupDiffRendererContext> {

    /**
     * The single instance holds no state, and each render call builds its own DefaultDiffRenderer.
     */
    INSTANCE;

    /**
     * Given true, this returns the opening span that marks removed text; given false, it returns
     * the closing tag. The white-space:pre style keeps spaces inside the marked text.
     */
    private static final Function<Boolean, String> REMOVE_TAG_FUNCTION = f -> f ?
            "<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-remove\">" : "</span>";

    private static final Function<Boolean, String> ADD_TAG_FUNCTION = f -> f ?
            "<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-add\">" : "</span>";

    /**
     * The context is used twice: its values fill the diff context built by the supplier, and it is
     * passed again to the inner render call.
     */
    @Override
    public HtmlDiff render(Backup original, Backup revised, BackupDiffRendererContext context) throws DiffRendererException {
        return new DefaultDiffRenderer<>(
                new BackupToStringConverter(),
                new UnifiedContainerRenderer(UnifiedRowRenderFactory::new),
                new SplitContainerRenderer(SplitRowRendererFactory::new),
                () -> new DefaultDiffContext.Builder()
                        .changeLinesByBlock(context.getChangeLinesByBlock())
                        .ignoreEmptyLines(context.getIgnoreEmptyLines())
                        .contextSize(context.getContextSize())
                        .removeTagFunction(REMOVE_TAG_FUNCTION)
                        .addTagFunction(ADD_TAG_FUNCTION)
                        .beforeDiffLineNormalizeFunction(HtmlNormalizeFunction.INSTANCE)
                        .build(),
                StringBuilder::new,
                StringBuilder::new,
                ((unifiedResult, splitOriginalResult, splitRevisedResult) ->
                        new HtmlDiff(unifiedResult, new HtmlDiff.Split(splitOriginalResult, splitRevisedResult)))
        ).render(original, revised, context);
    }
}
