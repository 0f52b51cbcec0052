/*
 * Checks that the default diff generator turns a fixed five-line text and an edited copy of it
 * into matching unified and split row lists. Each test changes one line of ORIGINAL, runs it
 * through the diff helper, and compares the sequence of row types in the unified view and on both
 * split sides. It then reads the value and line number off the edited row. The unified list has a
 * row for each line of either text. The two split lists keep equal length, so a line that exists
 * on one side only faces a VOID row on the other.
 */
package net.dravevan.business.diff2.generator;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import net.dravevan.business.diff2.generator.rows.split.ChangeSplitRow;
import net.dravevan.business.diff2.generator.rows.split.InsertSplitRow;
import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.generator.rows.split.SplitRowType;
import net.dravevan.business.diff2.generator.rows.unified.DeleteUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.InsertUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRowType;

import org.junit.Test;

public class DefaultDiffGeneratorTest {

    /**
     * Five lines ending in a newline. The trailing newline gives no extra row: one inserted line
     * yields the six rows expected below.
     */
    private static final String ORIGINAL = "hostname r1\ninterface eth0\nip address 10.0.0.1/24\n!\nend\n";

    /**
     * The renderers build their context the same way, leaving unset options to its defaults.
     */
    private static Diff diff(String revised) throws DiffGeneratorException {
        return DefaultDiffGenerator.INSTANCE.diff(new DefaultDiffContext.Builder().build(), ORIGINAL, revised);
    }

    private static List<UnifiedRowType> unifiedTypes(Diff diff) {
        // Each row is reduced to its type so a whole row sequence, order included, is compared in
        // a single assertEquals.
        return diff.getUnified().getRows().stream().map(UnifiedRow::getRowType).collect(toList());
    }

    private static List<SplitRowType> splitTypes(List<SplitRow> rows) {
        return rows.stream().map(SplitRow::getRowType).collect(toList());
    }

    @Test
    public void insertedLine() throws Exception {
        Diff diff = diff("hostname r1\ninterface eth0\ndescription uplink\nip address 10.0.0.1/24\n!\nend\n");

        // Two unchanged lines, the insertion as row 2, then the three remaining lines as COMMON:
        // five original lines plus one insertion make six rows.
        assertEquals(asList(UnifiedRowType.COMMON, UnifiedRowType.COMMON, UnifiedRowType.INSERT,
                UnifiedRowType.COMMON, UnifiedRowType.COMMON, UnifiedRowType.COMMON), unifiedTypes(diff));
        InsertUnifiedRow insertedRow = (InsertUnifiedRow) diff.getUnified().getRows().get(2);
        assertEquals("description uplink", insertedRow.getValue());
        // Line numbers are 1-based and, for an insertion, count in the revised text, where the new
        // line is third. Integer.valueOf matches the boxed value that getLineNumber returns.
        assertEquals(Integer.valueOf(3), insertedRow.getLineNumber());
        // The original side gets a VOID filler at index 2, so both split lists are six long and
        // row i on one side faces row i on the other.
        assertEquals(asList(SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.VOID,
                SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.COMMON), splitTypes(diff.getSplit().getOriginal()));
        assertEquals(asList(SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.INSERT,
                SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.COMMON), splitTypes(diff.getSplit().getRevised()));
        InsertSplitRow insertedSplitRow = (InsertSplitRow) diff.getSplit().getRevised().get(2);
        assertEquals("description uplink", insertedSplitRow.getValue());
        assertEquals(Integer.valueOf(3), insertedSplitRow.getLineNumber());
    }

    @Test
    public void deletedLine() throws Exception {
        Diff diff = diff("hostname r1\ninterface eth0\n!\nend\n");

        assertEquals(asList(UnifiedRowType.COMMON, UnifiedRowType.COMMON, UnifiedRowType.DELETE,
                UnifiedRowType.COMMON, UnifiedRowType.COMMON), unifiedTypes(diff));
        DeleteUnifiedRow deleted = (DeleteUnifiedRow) diff.getUnified().getRows().get(2);
        assertEquals("ip address 10.0.0.1/24", deleted.getValue());
        // For a deletion the line number counts in the original text, where the removed line was
        // third.
        assertEquals(Integer.valueOf(3), deleted.getLineNumber());
        assertEquals(asList(SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.DELETE,
                SplitRowType.COMMON, SplitRowType.COMMON), splitTypes(diff.getSplit().getOriginal()));
        // This is the mirror of an insertion: here the revised side carries the VOID filler at the
        // removed line's position.
        assertEquals(asList(SplitRowType.COMMON, SplitRowType.COMMON, SplitRowType.VOID,
                SplitRowType.COMMON, SplitRowType.COMMON), splitTypes(diff.getSplit().getRevised()));
    }

    @Test
    public void changedLine() throws Exception {
        Diff diff = diff("hostname r2\ninterface eth0\nip address 10.0.0.1/24\n!\nend\n");

        // In the unified view a changed line becomes a DELETE of the old text followed by an
        // INSERT of the new one, so two five-line texts give six rows.
        assertEquals(asList(UnifiedRowType.DELETE, UnifiedRowType.INSERT, UnifiedRowType.COMMON,
                UnifiedRowType.COMMON, UnifiedRowType.COMMON, UnifiedRowType.COMMON), unifiedTypes(diff));
        assertEquals("hostname r1", ((DeleteUnifiedRow) diff.getUnified().getRows().get(0)).getValue());
        assertEquals("hostname r2", ((InsertUnifiedRow) diff.getUnified().getRows().get(1)).getValue());

        // The split view puts the old and new text at the same index instead, both rows typed
        // CHANGE, with no DELETE or INSERT rows.
        SplitRow original = diff.getSplit().getOriginal().get(0);
        SplitRow revised = diff.getSplit().getRevised().get(0);
        assertEquals(SplitRowType.CHANGE, original.getRowType());
        assertEquals(SplitRowType.CHANGE, revised.getRowType());
        assertEquals("hostname r1", ((ChangeSplitRow) original).getValue());
        assertEquals("hostname r2", ((ChangeSplitRow) revised).getValue());
    }
}
