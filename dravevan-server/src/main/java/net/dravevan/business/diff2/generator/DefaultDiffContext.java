/*
 * Holds the settings that drive a diff: how text is split into lines and words, the markup wrapped
 * around removed and added fragments, line normalisers, context size and two flags. Every setting
 * is optional; a null field makes its getter fall back to a static default, so a context built
 * without any Builder calls runs entirely on defaults. The Builder collects values and build()
 * hands them to the private constructor, which also derives the two tag-whitespace patterns from
 * the tag functions. Only the constructors assign fields.
 */
package net.dravevan.business.diff2.generator;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Default implementation of {@link DiffContext}
 * <p>
 * Provides default values for the context while using the {@code Builder} class, user input can be used to override
 * those values.
 *
 * @see DiffContext
 */
public class DefaultDiffContext implements DiffContext {

    /**
     * Splitting only on \n leaves a trailing \r on each line of CRLF text.
     */
    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\n");
    /**
     * Matches a newline or any single one of , . [ ] ( ) { } / \ * + - # = < > ~ space or tab;
     * each match becomes its own token, e.g. "f(x)" splits into f, (, x, ).
     */
    private static final Pattern SPLIT_WORDS_REGEX = Pattern.compile("\\n|[,.\\[\\](){}/\\\\*+\\-#=<>~ \\t]");
    private static final SplitWordsFunction SPLIT_WORDS_FUNCTION = new DefaultSplitWordFunction();
    /**
     * Default tag functions return an empty string for both the opening (true) and closing (false)
     * tag, so inline changes carry no markup.
     */
    private static final Function<Boolean, String> REMOVE_TAG_FUNCTION = (f) -> "";
    private static final Function<Boolean, String> ADD_TAG_FUNCTION = (f) -> "";
    private static final Function<String, String> BEFORE_DIFF_LINE_NORMALIZE_FUNCTION = (s) -> s;
    private static final Function<String, String> AFTER_DIFF_LINE_NORMALIZE_FUNCTION = (s) -> s;
    /**
     * Default context size; see isBuildCompleteContext for values below one.
     */
    private static final int CONTEXT_SIZE = 5;
    private static final boolean IGNORE_EMPTY_LINES = true;
    private static final boolean CHANGE_LINES_BY_BLOCK = true;

    /**
     * Derived in the private constructor; the public no-argument constructor leaves both null.
     */
    private Pattern removeTagWhitespacePattern;
    private Pattern addTagWhitespacePattern;

    private SplitWordsFunction splitWordsFunction;
    private Function<Boolean, String> removeTagFunction;
    private Function<Boolean, String> addTagFunction;
    private Function<String, String> beforeDiffLineNormalizeFunction;
    private Function<String, String> afterDiffLineNormalizeFunction;
    private Pattern lineEndingRegex;
    private Pattern splitWordsRegex;
    /**
     * Boxed types so null can mean unset; each getter resolves null to the matching constant.
     */
    private Integer contextSize;
    private Boolean ignoreEmptyLines;
    private Boolean changeLinesByBlock;

    public DefaultDiffContext() {
    }

    private DefaultDiffContext(SplitWordsFunction splitByWordFunction,
                               Function<Boolean, String> removeTagFunction,
                               Function<Boolean, String> addTagFunction,
                               Function<String, String> beforeDiffLineNormalizeFunction,
                               Function<String, String> afterDiffLineNormalizeFunction,
                               Pattern lineEndingRegex,
                               Pattern splitWordsRegex,
                               Integer contextSize,
                               Boolean ignoreEmptyLines,
                               Boolean changeLinesByBlock) {

        this.splitWordsFunction = splitByWordFunction;
        this.removeTagFunction = removeTagFunction;
        this.addTagFunction = addTagFunction;
        this.beforeDiffLineNormalizeFunction = beforeDiffLineNormalizeFunction;
        this.afterDiffLineNormalizeFunction = afterDiffLineNormalizeFunction;
        this.lineEndingRegex = lineEndingRegex;
        this.splitWordsRegex = splitWordsRegex;
        this.contextSize = contextSize;
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.changeLinesByBlock = changeLinesByBlock;

        // Runs after the fields are assigned because the getters read them. Tag strings are joined
        // into the regex as they are, so regex metacharacters in a tag act as regex syntax and an
        // invalid result throws PatternSyntaxException. With the default empty tags the pattern is
        // just \s*, which also matches empty text.
        removeTagWhitespacePattern =
                Pattern.compile(getRemoveTagFunction().apply(true) + "\\s*" + getRemoveTagFunction().apply(false));
        addTagWhitespacePattern =
                Pattern.compile(getAddTagFunction().apply(true) + "\\s*" + getAddTagFunction().apply(false));
    }

    /**
     * Every setter is optional and returns the builder for chaining; passing null equals not
     * calling it, since the getters treat null as unset.
     */
    public static class Builder {

        private SplitWordsFunction splitWordsFunction;
        private Function<Boolean, String> removeTagFunction;
        private Function<Boolean, String> addTagFunction;
        private Function<String, String> beforeDiffLineNormalizeFunction;
        private Function<String, String> afterDiffLineNormalizeFunction;
        private Pattern lineEndingRegex;
        private Pattern splitWordsRegex;
        private Integer contextSize;
        private Boolean ignoreEmptyLines;
        private Boolean changeLinesByBlock;

        public Builder splitWordsFunction(SplitWordsFunction splitWordsFunction) {
            this.splitWordsFunction = splitWordsFunction;
            return this;
        }

        public Builder removeTagFunction(Function<Boolean, String> removeTagFunction) {
            this.removeTagFunction = removeTagFunction;
            return this;
        }

        public Builder addTagFunction(Function<Boolean, String> addTagFunction) {
            this.addTagFunction = addTagFunction;
            return this;
        }

        public Builder beforeDiffLineNormalizeFunction(Function<String, String> beforeDiffLineNormalizeFunction) {
            this.beforeDiffLineNormalizeFunction = beforeDiffLineNormalizeFunction;
            return this;
        }

        public Builder afterDiffLineNormalizeFunction(Function<String, String> afterDiffLineNormalizeFunction) {
            this.afterDiffLineNormalizeFunction = afterDiffLineNormalizeFunction;
            return this;
        }

        public Builder lineEndingRegex(Pattern lineEndingRegex) {
            this.lineEndingRegex = lineEndingRegex;
            return this;
        }

        public Builder splitWordsRegex(Pattern splitWordsRegex) {
            this.splitWordsRegex = splitWordsRegex;
            return this;
        }

        public Builder contextSize(Integer contextSize) {
            this.contextSize = contextSize;
            return this;
        }

        public Builder ignoreEmptyLines(Boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        public Builder changeLinesByBlock(Boolean changeLinesByBlock) {
            this.changeLinesByBlock = changeLinesByBlock;
            return this;
        }

        /**
         * Each call creates a fresh context from the current values, so one builder can produce
         * several contexts.
         */
        public DefaultDiffContext build() {
            return new DefaultDiffContext(splitWordsFunction, removeTagFunction, addTagFunction, beforeDiffLineNormalizeFunction, afterDiffLineNormalizeFunction, lineEndingRegex, splitWordsRegex, contextSize, ignoreEmptyLines, changeLinesByBlock);
        }
    }

    @Override
    public SplitWordsFunction getSplitByWordFunction() {
        return splitWordsFunction == null ? SPLIT_WORDS_FUNCTION : splitWordsFunction;
    }

    @Override
    public Function<Boolean, String> getRemoveTagFunction() {
        return removeTagFunction == null ? REMOVE_TAG_FUNCTION : removeTagFunction;
    }

    @Override
    public Function<Boolean, String> getAddTagFunction() {
        return addTagFunction == null ? ADD_TAG_FUNCTION : addTagFunction;
    }

    @Override
    public Pattern getRemoveTagWhitespacePattern() {
        // Unlike most getters this has no fallback and returns the value fixed at construction.
        return removeTagWhitespacePattern;
    }

    @Override
    public Pattern getAddTagWhitespacePattern() {
        return addTagWhitespacePattern;
    }

    @Override
    public Function<String, String> getBeforeDiffLineNormalizeFunction() {
        return beforeDiffLineNormalizeFunction == null ? BEFORE_DIFF_LINE_NORMALIZE_FUNCTION : beforeDiffLineNormalizeFunction;
    }

    @Override
    public Function<String, String> getAfterDiffLineNormalizeFunction() {
        return afterDiffLineNormalizeFunction == null ? AFTER_DIFF_LINE_NORMALIZE_FUNCTION : afterDiffLineNormalizeFunction;
    }

    @Override
    public Pattern getLineEndingRegex() {
        return lineEndingRegex == null ? LINE_ENDING_REGEX : lineEndingRegex;
    }

    @Override
    public Pattern getSplitterByWord() {
        return splitWordsRegex == null ? SPLIT_WORDS_REGEX : splitWordsRegex;
    }

    @Override
    public int getContextSize() {
        return contextSize == null ? CONTEXT_SIZE : contextSize;
    }

    @Override
    public boolean isBuildCompleteContext() {
        // A context size of zero or below means the whole context is built, e.g. contextSize(0)
        // returns true while the default 5 returns false.
        return getContextSize() < 1;
    }

    @Override
    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines == null ? IGNORE_EMPTY_LINES : ignoreEmptyLines;
    }

    @Override
    public boolean isChangeLinesByBlock() {
        return changeLinesByBlock == null ? CHANGE_LINES_BY_BLOCK : changeLinesByBlock;
    }
}
