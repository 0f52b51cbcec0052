/*
 * Holds the outcome of one output grab: the text read, the termination data, the number of pages
 * read, and which terminator ended the read. That terminator is either the prompt or an extra
 * termination pattern, and its matched text is kept in the field for that case. All fields are
 * plain values set through setters and are protected so subclasses can copy them.
 */
package net.dravevan.core.cli.interaction;

public class CliGrabResult {

    /**
     * CliOutputGrabber fills this with the text that came before the terminator match.
     */
    protected String data;
    protected String terminationData;
    /**
     * CliOutputGrabber always sets 1 here, since it reads a single page.
     */
    protected int pagesRetrieved;
    /**
     * CliOutputGrabber sets exactly one of this flag or extraTerminationMatched.
     */
    protected boolean promptMatched;
    protected String matchedPrompt;
    protected boolean extraTerminationMatched;
    /**
     * CliOutputGrabber sets this to the group of the first successful matcher, checked in the
     * order of its matcher list.
     */
    protected String matchedExtraTermination;

    public String getData() {
        return data;
    }

    public String getTerminationData() {
        return terminationData;
    }

    public int getPagesRetrieved() {
        return pagesRetrieved;
    }

    public boolean isPromptMatched() {
        return promptMatched;
    }

    public String getMatchedPrompt() {
        return matchedPrompt;
    }

    public boolean isExtraTerminationMatched() {
        return extraTerminationMatched;
    }

    public String getMatchedExtraTermination() {
        return matchedExtraTermination;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTerminationData(String terminationData) {
        this.terminationData = terminationData;
    }

    public void setPagesRetrieved(int pagesRetrieved) {
        this.pagesRetrieved = pagesRetrieved;
    }

    public void setPromptMatched(boolean promptMatched) {
        this.promptMatched = promptMatched;
    }

    public void setMatchedPrompt(String matchedPrompt) {
        this.matchedPrompt = matchedPrompt;
    }

    public void setExtraTerminationMatched(boolean extraTerminationMatched) {
        this.extraTerminationMatched = extraTerminationMatched;
    }

    public void setMatchedExtraTermination(String matchedExtraTermination) {
        this.matchedExtraTermination = matchedExtraTermination;
    }
}
