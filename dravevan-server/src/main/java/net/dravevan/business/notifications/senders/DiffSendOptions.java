/*
 * Holds four diff-format flags fixed at construction, plus two optional settings, recipient and
 * context size, that stay null until their setters are called. Senders read them through the
 * getters and the has-methods.
 */
package net.dravevan.business.notifications.senders;

import java.util.Objects;

public final class DiffSendOptions {

    /**
     * Context lines the senders keep around each change when no size is set, as the diff view shows them.
     */
    public static final int DEFAULT_CONTEXT_SIZE = 2;

    private final boolean onlyChangedLines;
    private final boolean ignoreEmptyLines;
    private final boolean changeByBlock;
    private final boolean filterDynamicContent;
    /**
     * Null means no per-call recipient; hasRecipient reports whether one was set.
     */
    private String recipient;
    /**
     * Boxed so that null can mean not set, which keeps an explicit 0 apart from the default.
     */
    private Integer contextSize;

    public DiffSendOptions(boolean onlyChangedLines, boolean ignoreEmptyLines, boolean changeByBlock, boolean filterDynamicContent) {
        this.onlyChangedLines = onlyChangedLines;
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.changeByBlock = changeByBlock;
        this.filterDynamicContent = filterDynamicContent;
    }

    public boolean hasRecipient() {
        return Objects.nonNull(recipient);
    }

    /**
     * True until setContextSize is called with a non-null value. Senders then fall back to
     * DEFAULT_CONTEXT_SIZE.
     */
    public boolean hasNoContextSize() {
        return Objects.isNull(contextSize);
    }

    @Override
    public String toString() {
        return "DiffSendOptions{" +
                "onlyChangedLines=" + onlyChangedLines +
                ", ignoreEmptyLines=" + ignoreEmptyLines +
                ", filterDynamicContent=" + filterDynamicContent +
                ", recipient='" + recipient + '\'' +
                ", contextSize=" + contextSize +
                '}';
    }

    public boolean isOnlyChangedLines() {
        return onlyChangedLines;
    }

    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines;
    }

    public boolean isChangeByBlock() {
        return changeByBlock;
    }

    public boolean isFilterDynamicContent() {
        return filterDynamicContent;
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getContextSize() {
        return contextSize;
    }

    /**
     * Passing null clears the recipient, so hasRecipient returns false again.
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * Passing null clears it, so hasNoContextSize returns true again.
     */
    public void setContextSize(Integer contextSize) {
        this.contextSize = contextSize;
    }
}
