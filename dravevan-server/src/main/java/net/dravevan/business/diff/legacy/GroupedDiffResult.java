package net.dravevan.business.diff.legacy;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Diff of two texts as consecutive groups of common, changed, deleted and inserted lines. Positions passed in are
 * 0-based line indexes, the stored line numbers are 1-based. Both sides of a group always hold the same number of
 * lines: a side without a line gets a null line.
 */
public class GroupedDiffResult {

    @Getter
    private final List<LineGroup> lineGroups = new ArrayList<>();

    /**
     * A position of -1 means the lines exist on the other side only.
     */
    public void addCommon(List<String> lines, int originalPosition, int revisedPosition) {
        LineGroup group = newGroup(LineGroupType.COMMON);
        for (int i = 0; i < lines.size(); i++) {
            group.addOriginalLine(originalPosition < 0 ? SimpleLine.nullLine() : new SimpleLine(originalPosition + i + 1, lines.get(i)));
            group.addRevisedLine(revisedPosition < 0 ? SimpleLine.nullLine() : new SimpleLine(revisedPosition + i + 1, lines.get(i)));
        }
    }

    public void addChanged(List<String> originalLines, int originalPosition, List<String> revisedLines, int revisedPosition) {
        LineGroup group = newGroup(LineGroupType.CHANGED);
        for (int i = 0; i < Math.max(originalLines.size(), revisedLines.size()); i++) {
            group.addOriginalLine(i < originalLines.size() ? new SimpleLine(originalPosition + i + 1, originalLines.get(i)) : SimpleLine.nullLine());
            group.addRevisedLine(i < revisedLines.size() ? new SimpleLine(revisedPosition + i + 1, revisedLines.get(i)) : SimpleLine.nullLine());
        }
    }

    public void addDeleted(List<String> lines, int originalPosition) {
        LineGroup group = newGroup(LineGroupType.DELETED);
        for (int i = 0; i < lines.size(); i++) {
            group.addOriginalLine(new SimpleLine(originalPosition + i + 1, lines.get(i)));
            group.addRevisedLine(SimpleLine.nullLine());
        }
    }

    public void addInserted(List<String> lines, int revisedPosition) {
        LineGroup group = newGroup(LineGroupType.INSERTED);
        for (int i = 0; i < lines.size(); i++) {
            group.addOriginalLine(SimpleLine.nullLine());
            group.addRevisedLine(new SimpleLine(revisedPosition + i + 1, lines.get(i)));
        }
    }

    public boolean isFirst(LineGroup lineGroup) {
        return !lineGroups.isEmpty() && lineGroups.get(0) == lineGroup;
    }

    public boolean isLast(LineGroup lineGroup) {
        return !lineGroups.isEmpty() && lineGroups.get(lineGroups.size() - 1) == lineGroup;
    }

    private LineGroup newGroup(LineGroupType type) {
        LineGroup group = new LineGroup();
        group.setType(type);
        lineGroups.add(group);
        return group;
    }
}
