package net.dravevan.core.cli.interaction;

import java.io.IOException;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
final class ExtendedCliGrabResult extends CliGrabResult {

    /**
     * Non-null only for results built from an exception; those carry no output data.
     */
    private IOException exception;

    /**
     * This is used when handling an exception in the process of device communication, which later tells the
     * caller to throw the same exception upon his request
     */
    ExtendedCliGrabResult(IOException exception) {
        this.exception = exception;
    }

    /**
     * Field-by-field copy so the cached entry holds the values; exception stays null.
     */
    ExtendedCliGrabResult(CliGrabResult superResult) {
        this.data = superResult.getData();
        this.pagesRetrieved = superResult.getPagesRetrieved();
        this.promptMatched = superResult.isPromptMatched();
        this.matchedPrompt = superResult.getMatchedPrompt();
        this.extraTerminationMatched = superResult.isExtraTerminationMatched();
        this.matchedExtraTermination = superResult.getMatchedExtraTermination();
    }
}
