/*
 * Holds a run of diff lines of one kind as two parallel lists, original and revised, where index i
 * on each side forms a pair. Every counting method goes through size(), which throws
 * IllegalStateException when the lists differ in length. Callers must therefore add to both sides
 * in step before counting. The empty-line counts look for pairs in which one side is a null line
 * and the other an empty line.
 */
package net.dravevan.business.diff.legacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates equals and hashCode over type and both lists, so two groups with the same
 * content compare equal.
 */
@Getter
@Setter
@EqualsAndHashCode
public class LineGroup {
    private LineGroupType type;
    private List<SimpleLine> originalLines;
    private List<SimpleLine> revisedLines;

    {
        originalLines = new ArrayList<>();
        revisedLines = new ArrayList<>();
    }

    void addOriginalLine(SimpleLine line) {
        originalLines.add(line);
    }

    void addRevisedLine(SimpleLine line) {
        revisedLines.add(line);
    }

    /**
     * Returns the pair count, failing fast if the two sides have drifted apart in length.
     */
    public int size() {
        sanityCheck();

        return originalLines.size();
    }

    private void sanityCheck() {
        if (!Objects.equals(originalLines.size(), revisedLines.size())) {
            throw new IllegalStateException("Original and revised line count not equal. Original lines size:" + originalLines.size() + " revised lines size:" + revisedLines.size());
        }
    }

    /**
     * Subtracts each pair where one side is a null line and the other an empty line. Example: 5
     * pairs, 2 of them null against empty, gives 3.
     */
    public int sizeIgnoringEmptyLines() {
        int size = size();

        int ignoringEmptyLinesSize = size;

        for (int i = 0; i < size; i++) {
            SimpleLine origLine = originalLines.get(i);
            SimpleLine revLine = revisedLines.get(i);

            if ((origLine.isNullLine() && revLine.isEmptyLine()) || (origLine.isEmptyLine() && revLine.isNullLine())) {
                ignoringEmptyLinesSize--;
            }
        }

        return ignoringEmptyLinesSize;
    }

    /**
     * Counts only pairs where the original is empty and the revised is a null line;
     * getRevisedEmptyLinesCount counts the reverse, and together they make up the lines
     * sizeIgnoringEmptyLines drops.
     */
    public int getOriginalEmptyLineCount() {
        int size = size();

        int ignoringEmptyLinesSize = 0;

        for (int i = 0; i < size; i++) {
            SimpleLine origLine = originalLines.get(i);
            SimpleLine revLine = revisedLines.get(i);

            if ((origLine.isEmptyLine() && revLine.isNullLine())) {
                ignoringEmptyLinesSize++;
            }
        }

        return ignoringEmptyLinesSize;
    }

    public int getRevisedEmptyLinesCount() {
        int size = size();

        int ignoringEmptyLinesSize = 0;

        for (int i = 0; i < size; i++) {
            SimpleLine origLine = originalLines.get(i);
            SimpleLine revLine = revisedLines.get(i);

            if ((origLine.isNullLine() && revLine.isEmptyLine())) {
                ignoringEmptyLinesSize++;
            }
        }

        return ignoringEmptyLinesSize;
    }
}
