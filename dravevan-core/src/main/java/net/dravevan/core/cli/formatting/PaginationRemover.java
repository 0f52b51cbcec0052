/*
 * Strips pager prompts and similar artifacts from captured CLI output by applying an ordered list
 * of regex replacements, where the regex at index i is replaced with the string at the same index
 * in a parallel list. The builder collects both lists one element or collection at a time, build
 * copies them into unmodifiable lists, and the private constructor checks that their lengths
 * match. removePagination then runs every pair in order, so each rule sees the text left by the
 * earlier ones.
 */
package net.dravevan.core.cli.formatting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Utility class used for device pagination removal
 */
public final class PaginationRemover {

    /**
     * Parallel to replaceWith: matches of entry i are replaced with replaceWith entry i.
     */
    private final List<String> paginationRegex;
    private final List<String> replaceWith;

    /**
     * Private constructor for PaginationRemover
     *
     * @param paginationRegex regex to be matched against input
     * @param replaceWith     string to be used instead of regex matched string
     */
    private PaginationRemover(List<String> paginationRegex,
                              List<String> replaceWith) {

        // Unequal sizes would leave a regex without a replacement or the reverse, so construction
        // fails; for example two regexes and one replacement throw IllegalArgumentException when
        // build is called.
        if (paginationRegex.size() != replaceWith.size())
            throw new IllegalArgumentException();

        this.paginationRegex = paginationRegex;
        this.replaceWith = replaceWith;
    }

    /**
     * Sequentially remove pagination using pattern replacer
     *
     * @param data input data to remove replace matches against
     * @return string with applied replace rules
     */
    public String removePagination(String data) {
        String output = data;
        // A later regex can match text produced by an earlier replacement, so order matters; with
        // no rules the input comes back unchanged. String.replaceAll treats $ and backslash in the
        // replacement as group references and escapes.
        for (int i = 0; i < paginationRegex.size(); i++) {
            output = output.replaceAll(paginationRegex.get(i), replaceWith.get(i));
        }
        return output;
    }

    public static PaginationRemoverBuilder builder() {
        return new PaginationRemoverBuilder();
    }

    /**
     * Builder with a entity building capabilities
     */
    public static class PaginationRemoverBuilder {

        /**
         * Both lists stay null until the first add, and build treats null as empty.
         */
        private ArrayList<String> paginationRegex;
        private ArrayList<String> replaceWith;

        PaginationRemoverBuilder() {
        }

        public PaginationRemoverBuilder paginationRegex(String paginationRegex) {
            if (this.paginationRegex == null) {
                this.paginationRegex = new ArrayList<>();
            }

            this.paginationRegex.add(paginationRegex);
            return this;
        }

        public PaginationRemoverBuilder paginationRegex(Collection<? extends String> paginationRegex) {
            if (this.paginationRegex == null) {
                this.paginationRegex = new ArrayList<>();
            }

            this.paginationRegex.addAll(paginationRegex);
            return this;
        }

        /**
         * Clears only the regexes and leaves the replacements, so clearing one side alone makes
         * the sizes differ at build.
         */
        public PaginationRemoverBuilder clearPaginationRegex() {
            if (this.paginationRegex != null) {
                this.paginationRegex.clear();
            }

            return this;
        }

        public PaginationRemoverBuilder replaceWith(String replaceWith) {
            if (this.replaceWith == null) {
                this.replaceWith = new ArrayList<>();
            }

            this.replaceWith.add(replaceWith);
            return this;
        }

        public PaginationRemoverBuilder replaceWith(Collection<? extends String> replaceWith) {
            if (this.replaceWith == null) {
                this.replaceWith = new ArrayList<>();
            }

            this.replaceWith.addAll(replaceWith);
            return this;
        }

        public PaginationRemoverBuilder clearReplaceWith() {
            if (this.replaceWith != null) {
                this.replaceWith.clear();
            }

            return this;
        }

        public PaginationRemover build() {
            List<String> paginationRegex;
            // The builder list is copied, so later builder calls do not change a remover that was
            // already built; sizes 0 and 1 use the compact Collections forms.
            switch (this.paginationRegex == null ? 0 : this.paginationRegex.size()) {
                case 0:
                    paginationRegex = Collections.emptyList();
                    break;
                case 1:
                    paginationRegex = Collections.singletonList(this.paginationRegex.get(0));
                    break;
                default:
                    paginationRegex = Collections.unmodifiableList(new ArrayList<>(this.paginationRegex));
            }
            List<String> replaceWith;
            switch (this.replaceWith == null ? 0 : this.replaceWith.size()) {
                case 0:
                    replaceWith = Collections.emptyList();
                    break;
                case 1:
                    replaceWith = Collections.singletonList(this.replaceWith.get(0));
                    break;
                default:
                    replaceWith = Collections.unmodifiableList(new ArrayList<>(this.replaceWith));
            }

            // The size check runs in the constructor, so a builder with unequal counts fails here
            // rather than when removePagination is called.
            return new PaginationRemover(paginationRegex, replaceWith);
        }

        @Override
        public String toString() {
            return "PaginationRemover.PaginationRemoverBuilder(paginationRegex=" + this.paginationRegex + ", replaceWith=" + this.replaceWith + ")";
        }
    }
}
