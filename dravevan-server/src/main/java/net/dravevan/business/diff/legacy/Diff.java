/*
 * Turns two Backup payloads into a line diff in two forms. The boolean overload splits each
 * payload on newlines, runs difflib's DiffUtils.diff, and walks the deltas in order with one
 * cursor per side, filling a GroupedDiffResult with common runs between changed, deleted or
 * inserted runs. The int overload builds that grouped result without ignoring empty lines and
 * flattens it into a LinedDiffResult. It shortens long unchanged runs to contextSize lines beside
 * a separator row that records how many lines it hides.
 */
package net.dravevan.business.diff.legacy;

import difflib.Chunk;
import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.dravevan.schema.Backup;

public class Diff {

    /**
     * Lines are split on the bare newline, so a CRLF payload keeps a trailing carriage return on
     * each line; containsOnlyEmptyLines also treats a lone newline string as empty.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Both backups must return non-null bytes. When ignoreEmptyLines is true, a deleted or
     * inserted block made only of empty strings is recorded as common, with -1 as the position on
     * the side it is missing from, instead of as a deletion or insertion.
     */
    public GroupedDiffResult diff(Backup original, Backup revised, boolean ignoreEmptyLines) {
        GroupedDiffResult result = new GroupedDiffResult();

        // The bytes are decoded with the platform default charset, and String.split drops trailing
        // empty strings, so blank lines at the end of a backup never reach the diff.
        List<String> originalLines = Arrays.asList(new String(original.getBytesBackup()).split(LINE_SEPARATOR));
        List<String> revisedLines = Arrays.asList(new String(revised.getBytesBackup()).split(LINE_SEPARATOR));

        // These cursors point at the first line on each side not yet written to the result. The
        // lines between a cursor and the next delta are unchanged and are emitted as a common run.
        int originalLineIndex = 0;
        int revisedLineIndex = 0;
        // The cursor arithmetic below relies on the deltas arriving in ascending position order.
        Patch<String> diff = DiffUtils.diff(originalLines, revisedLines);
        for (Delta<String> delta : diff.getDeltas()) {
            switch (delta.getType()) {
                case CHANGE:
                    Chunk<String> originalChunk = delta.getOriginal();
                    Chunk<String> revisedChunk = delta.getRevised();

                    // Common lines are read from the original side only; because both sides match
                    // there, the same count advances both cursors. Example: original a,b,c against
                    // revised a,x,c gives one CHANGE at position 1, so a is common at (0,0), b/x
                    // is changed, and both cursors move to 2.
                    List<String> commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

                    if (!commonLines.isEmpty()) {
                        result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
                    }

                    result.addChanged(
                            originalChunk.getLines(), originalChunk.getPosition(),
                            revisedChunk.getLines(), revisedChunk.getPosition()
                    );

                    // Each cursor advances by the common run plus its own chunk's size, so the two
                    // cursors drift apart when a change replaces n lines with m lines.
                    originalLineIndex += commonLines.size() + originalChunk.size();
                    revisedLineIndex += commonLines.size() + revisedChunk.size();
                    break;
                case DELETE:
                    originalChunk = delta.getOriginal();

                    commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

                    if (!commonLines.isEmpty()) {
                        result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
                    }

                    // With ignoreEmptyLines on, a run of blank lines removed from the original
                    // counts as common; -1 marks that it has no revised position.
                    if (ignoreEmptyLines && containsOnlyEmptyLines(originalChunk.getLines())) {
                        result.addCommon(originalChunk.getLines(), originalChunk.getPosition(), -1);
                    } else {
                        result.addDeleted(originalChunk.getLines(), originalChunk.getPosition());
                    }

                    originalLineIndex += commonLines.size() + originalChunk.size();
                    // A deletion consumes nothing from the revised side, so only the common run
                    // moves the revised cursor.
                    revisedLineIndex += commonLines.size();
                    break;
                case INSERT:
                    originalChunk = delta.getOriginal();
                    revisedChunk = delta.getRevised();

                    // For an insertion the original chunk is empty, and its position is where the
                    // revised lines go in, so it still bounds the common run before them.
                    commonLines = originalLines.subList(originalLineIndex, originalChunk.getPosition());

                    if (!commonLines.isEmpty()) {
                        result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
                    }

                    if (ignoreEmptyLines && containsOnlyEmptyLines(revisedChunk.getLines())) {
                        result.addCommon(revisedChunk.getLines(), -1, revisedChunk.getPosition());
                    } else {
                        result.addInserted(revisedChunk.getLines(), revisedChunk.getPosition());
                    }

                    originalLineIndex += commonLines.size();
                    revisedLineIndex += commonLines.size() + revisedChunk.size();
                    break;
                default:
                    break;
            }
        }

        // Lines after the last delta are common to both sides. This also covers identical inputs:
        // with no deltas, the whole original becomes one common run at (0,0).
        if (originalLineIndex <= originalLines.size() - 1) {
            List<String> commonLines = originalLines.subList(originalLineIndex, originalLines.size());

            if (!commonLines.isEmpty()) {
                result.addCommon(commonLines, originalLineIndex, revisedLineIndex);
            }
        }

        return result;
    }

    /**
     * Returns display rows: removed and inserted lines in full, and unchanged runs shortened to
     * contextSize lines next to each change. Empty-line handling is off here, so the -1 positions
     * of the grouped pass never appear. contextSize is expected to be zero or more, since it feeds
     * subList bounds directly.
     */
    public LinedDiffResult diff(Backup original, Backup revised, int contextSize) {
        GroupedDiffResult diffResult = diff(original, revised, false);

        LinedDiffResult.LinedDiffResultBuilder builder = LinedDiffResult.builder();

        for (LineGroup lg : diffResult.getLineGroups()) {
            switch (lg.getType()) {
                case COMMON:
                    // A common run is collapsed only when it is longer than contextSize + 1, so a
                    // separator always hides at least two lines. Shorter runs are shown in full by
                    // the outer else.
                    if (lg.size() > contextSize + 1) {
                        if (diffResult.isFirst(lg)) {
                            builder.line(Line.builder()
                                    .type(LineType.SEPARATOR)
                                    .hiddenLines(lg.size() - contextSize)
                                    .build()
                            );

                            List<SimpleLine> originalLines = lg.getOriginalLines().subList(lg.size() - contextSize, lg.size());
                            List<SimpleLine> revisedLines = lg.getRevisedLines().subList(lg.size() - contextSize, lg.size());

                            for (int i = 0; i < originalLines.size(); i++) {
                                SimpleLine originalLine = originalLines.get(i);
                                SimpleLine revisedLine = revisedLines.get(i);

                                // Common rows carry both line numbers but take their text from the
                                // revised side.
                                builder.line(Line.builder()
                                        .type(LineType.COMMON)
                                        .originalPosition(originalLine.getNumber())
                                        .revisedPosition(revisedLine.getNumber())
                                        .text(revisedLine.getText())
                                        .build()
                                );
                            }
                        } else if (diffResult.isLast(lg)) {
                            // A trailing run keeps its first contextSize lines, those right after
                            // the last change, and ends with the separator.
                            List<SimpleLine> originalLines = lg.getOriginalLines().subList(0, contextSize);
                            List<SimpleLine> revisedLines = lg.getRevisedLines().subList(0, contextSize);

                            for (int i = 0; i < originalLines.size(); i++) {
                                SimpleLine originalLine = originalLines.get(i);
                                SimpleLine revisedLine = revisedLines.get(i);

                                builder.line(Line.builder()
                                        .type(LineType.COMMON)
                                        .originalPosition(originalLine.getNumber())
                                        .revisedPosition(revisedLine.getNumber())
                                        .text(revisedLine.getText())
                                        .build()
                                );
                            }

                            builder.line(Line.builder()
                                    .type(LineType.SEPARATOR)
                                    .hiddenLines(lg.size() - contextSize)
                                    .build()
                            );
                        } else {
                            if (lg.size() > (contextSize * 2) + 1) {
                                List<SimpleLine> originalLines = lg.getOriginalLines().subList(0, contextSize);
                                List<SimpleLine> revisedLines = lg.getRevisedLines().subList(0, contextSize);

                                for (int i = 0; i < originalLines.size(); i++) {
                                    SimpleLine originalLine = originalLines.get(i);
                                    SimpleLine revisedLine = revisedLines.get(i);

                                    builder.line(Line.builder()
                                            .type(LineType.COMMON)
                                            .originalPosition(originalLine.getNumber())
                                            .revisedPosition(revisedLine.getNumber())
                                            .text(revisedLine.getText())
                                            .build()
                                    );
                                }

                                builder.line(Line.builder()
                                        .type(LineType.SEPARATOR)
                                        .hiddenLines(lg.size() - (contextSize * 2))
                                        .build()
                                );

                                originalLines = lg.getOriginalLines().subList(lg.size() - contextSize, lg.size());
                                revisedLines = lg.getRevisedLines().subList(lg.size() - contextSize, lg.size());

                                for (int i = 0; i < originalLines.size(); i++) {
                                    SimpleLine originalLine = originalLines.get(i);
                                    SimpleLine revisedLine = revisedLines.get(i);

                                    builder.line(Line.builder()
                                            .type(LineType.COMMON)
                                            .originalPosition(originalLine.getNumber())
                                            .revisedPosition(revisedLine.getNumber())
                                            .text(revisedLine.getText())
                                            .build()
                                    );
                                }
                            } else {
                                // Middle runs of contextSize + 2 up to 2 * contextSize + 1 lines
                                // leave fewer than two lines between the two context blocks, so
                                // all of them are shown.
                                for (int i = 0; i < lg.size(); i++) {
                                    SimpleLine originalLine = lg.getOriginalLines().get(i);
                                    SimpleLine revisedLine = lg.getRevisedLines().get(i);

                                    builder.line(Line.builder()
                                            .type(LineType.COMMON)
                                            .originalPosition(originalLine.getNumber())
                                            .revisedPosition(revisedLine.getNumber())
                                            .text(revisedLine.getText())
                                            .build()
                                    );
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < lg.size(); i++) {
                            SimpleLine originalLine = lg.getOriginalLines().get(i);
                            SimpleLine revisedLine = lg.getRevisedLines().get(i);

                            builder.line(Line.builder()
                                    .type(LineType.COMMON)
                                    .originalPosition(originalLine.getNumber())
                                    .revisedPosition(revisedLine.getNumber())
                                    .text(revisedLine.getText())
                                    .build()
                            );
                        }
                    }
                    break;
                case CHANGED:
                    // All removed lines of a change are emitted before all of its inserted lines.
                    // Entries whose isNullLine is true are skipped on either side.
                    List<SimpleLine> originalLines = lg.getOriginalLines();

                    for (SimpleLine removedLine : originalLines) {
                        if (!removedLine.isNullLine()) {
                            builder.line(Line.builder()
                                    .type(LineType.REMOVED)
                                    .originalPosition(removedLine.getNumber())
                                    .text(removedLine.getText())
                                    .build()
                            );
                        }
                    }

                    List<SimpleLine> revisedLines = lg.getRevisedLines();

                    for (SimpleLine insertedLine : revisedLines) {
                        if (!insertedLine.isNullLine()) {
                            builder.line(Line.builder()
                                    .type(LineType.INSERTED)
                                    .revisedPosition(insertedLine.getNumber())
                                    .text(insertedLine.getText())
                                    .build()
                            );
                        }
                    }
                    break;
                case INSERTED:
                    // Inserted and deleted groups are emitted without the null-line check used for
                    // changed groups.
                    revisedLines = lg.getRevisedLines();

                    for (SimpleLine insertedLine : revisedLines) {
                        builder.line(Line.builder()
                                .type(LineType.INSERTED)
                                .revisedPosition(insertedLine.getNumber())
                                .text(insertedLine.getText())
                                .build()
                        );
                    }
                    break;
                case DELETED:
                    originalLines = lg.getOriginalLines();

                    for (SimpleLine removedLine : originalLines) {
                        builder.line(Line.builder()
                                .type(LineType.REMOVED)
                                .originalPosition(removedLine.getNumber())
                                .text(removedLine.getText())
                                .build()
                        );
                    }
                    break;
                default:
                    break;
            }
        }

        return builder.build();
    }

    /**
     * Returns true for an empty collection. Otherwise it returns true only if every entry is the
     * empty string or a lone newline; any other content, even whitespace, makes it false.
     */
    private boolean containsOnlyEmptyLines(Collection<String> lines) {
        boolean hasOnlyEmptyLines = true;
        for (String line : lines) {
            if (!LINE_SEPARATOR.equals(line) && !line.isEmpty()) {
                hasOnlyEmptyLines = false;
                break;
            }
        }

        return hasOnlyEmptyLines;
    }
}
