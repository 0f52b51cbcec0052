package net.dravevan.business.diff2.generator;

import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;

/**
 * Class which collects results from {@link DiffGenerator} and makes them accessible.
 * <p>
 * Its main job is to encapsulate results from the generator.
 */
@Getter
@Builder
public final class Diff {

    private final Split split;
    private final Unified unified;

    /**
     * Constructors are package-private, so only the generator package creates results. The
     * original and revised rows come from SplitRowsBuilder.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    public static class Split {

        private final List<SplitRow> original;
        private final List<SplitRow> revised;
    }

    @Builder
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    public static class Unified {

        private final List<UnifiedRow> rows;

    }

}
