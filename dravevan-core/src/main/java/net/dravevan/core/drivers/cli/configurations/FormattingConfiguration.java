/*
 * Holds output formatting settings: whether to drop the first line, an optional pattern to strip
 * text up to, and two lists of find patterns and replacement strings that must be the same length.
 * The nested builder collects patterns and replacements independently. On build(), it snapshots
 * each list and hands both to the constructor, which rejects lists of unequal length. Because the
 * lists can only be matched up by position, patterns and replacements must be added in
 * corresponding order.
 */
package net.dravevan.core.drivers.cli.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FormattingConfiguration {

    private final boolean stripFirstLine;

    /**
     * May be null. The builder leaves it null unless stripUpTo() is called.
     */
    private final Pattern stripUpTo;

    /**
     * The constructor keeps this list the same length as replaceWith, so each index has both a
     * pattern and a replacement string.
     */
    private final List<Pattern> findRegex;

    private final List<String> replaceWith;

    /**
     * The size check is the only thing that ties the two lists together. For example, two patterns
     * with one replacement throw IllegalStateException. If either list is null, size() throws
     * NullPointerException before anything is stored. stripUpTo is stored as given, including
     * null.
     */
    public FormattingConfiguration(boolean stripFirstLine, Pattern stripUpTo, List<Pattern> findRegex, List<String> replaceWith) {

        if(findRegex.size() != replaceWith.size()) {
            throw new IllegalStateException("findRegex and replaceWith size must be equal");
        }

        this.stripFirstLine = stripFirstLine;
        this.stripUpTo = stripUpTo;
        this.findRegex = findRegex;
        this.replaceWith = replaceWith;
    }

    public static FormattingConfiguration.FormattingConfigurationBuilder builder() {
        return new FormattingConfiguration.FormattingConfigurationBuilder();
    }

    public boolean isStripFirstLine() {
        return this.stripFirstLine;
    }

    public Pattern getStripUpTo() {
        return this.stripUpTo;
    }

    public List<Pattern> getFindRegex() {
        return this.findRegex;
    }

    public List<String> getReplaceWith() {
        return this.replaceWith;
    }

    public static class FormattingConfigurationBuilder {
        private boolean stripFirstLine;
        private Pattern stripUpTo;
        private ArrayList<Pattern> findRegex;
        private ArrayList<String> replaceWith;

        FormattingConfigurationBuilder() {
        }

        public FormattingConfiguration.FormattingConfigurationBuilder stripFirstLine(boolean stripFirstLine) {
            this.stripFirstLine = stripFirstLine;
            return this;
        }

        public FormattingConfiguration.FormattingConfigurationBuilder stripUpTo(Pattern stripUpTo) {
            this.stripUpTo = stripUpTo;
            return this;
        }

        /**
         * Appends one pattern. Entries are matched to replacements by position, so calls to
         * findRegex() and replaceWith() must add items in the same order.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder findRegex(Pattern findRegex) {
            if (this.findRegex == null) {
                this.findRegex = new ArrayList();
            }

            this.findRegex.add(findRegex);
            return this;
        }

        /**
         * Bulk form of findRegex(). addAll follows the collection's iteration order, so an
         * unordered source such as a HashSet gives an order that replaceWith cannot reliably line
         * up with.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder findRegex(Collection<? extends Pattern> findRegex) {
            if (this.findRegex == null) {
                this.findRegex = new ArrayList();
            }

            this.findRegex.addAll(findRegex);
            return this;
        }

        /**
         * Clearing only this list while replacements remain leaves the sizes unequal, and build()
         * then fails in the constructor.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder clearFindRegex() {
            if (this.findRegex != null) {
                this.findRegex.clear();
            }

            return this;
        }

        /**
         * Appends one replacement, which sits at the same index as the pattern added in the same
         * position.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder replaceWith(String replaceWith) {
            if (this.replaceWith == null) {
                this.replaceWith = new ArrayList();
            }

            this.replaceWith.add(replaceWith);
            return this;
        }

        /**
         * Bulk form of replaceWith(). It keeps iteration order, and a null collection throws from
         * addAll.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder replaceWith(Collection<? extends String> replaceWith) {
            if (this.replaceWith == null) {
                this.replaceWith = new ArrayList();
            }

            this.replaceWith.addAll(replaceWith);
            return this;
        }

        /**
         * Empties the replacements but keeps the list allocated. Does nothing if none were added.
         */
        public FormattingConfiguration.FormattingConfigurationBuilder clearReplaceWith() {
            if (this.replaceWith != null) {
                this.replaceWith.clear();
            }

            return this;
        }

        /**
         * Snapshots each list the same way: empty, singleton or unmodifiable copy. Sizes are
         * compared only in the constructor, so a mismatch shows up here as IllegalStateException,
         * not at the add calls. For example, findRegex(p1).findRegex(p2).replaceWith("x").build()
         * throws, while adding a second replacement first would succeed.
         */
        public FormattingConfiguration build() {
            List findRegex;
            switch (this.findRegex == null ? 0 : this.findRegex.size()) {
                case 0:
                    findRegex = Collections.emptyList();
                    break;
                case 1:
                    findRegex = Collections.singletonList(this.findRegex.get(0));
                    break;
                default:
                    findRegex = Collections.unmodifiableList(new ArrayList(this.findRegex));
            }

            List replaceWith;
            switch (this.replaceWith == null ? 0 : this.replaceWith.size()) {
                case 0:
                    replaceWith = Collections.emptyList();
                    break;
                case 1:
                    replaceWith = Collections.singletonList(this.replaceWith.get(0));
                    break;
                default:
                    replaceWith = Collections.unmodifiableList(new ArrayList(this.replaceWith));
            }

            // stripUpTo is passed through as is, including null.
            return new FormattingConfiguration(this.stripFirstLine, this.stripUpTo, findRegex, replaceWith);
        }

        /**
         * Prints the builder's own lists, which may still be null or mutable, not the snapshots
         * build() would make.
         */
        public String toString() {
            return "FormattingConfiguration.FormattingConfigurationBuilder(stripFirstLine=" + this.stripFirstLine +
                    ", stripUpTo=" + this.stripUpTo + ", findRegex=" + this.findRegex +
                    ", replaceWith=" + this.replaceWith + ")";
        }
    }
}
