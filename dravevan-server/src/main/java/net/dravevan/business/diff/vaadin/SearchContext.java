/*
 * Holds a search term and its options; a context size below one means every row is rendered.
 */
package net.dravevan.business.diff.vaadin;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@ToString
public class SearchContext {

    @NonNull
    @Getter
    private String term;
    @Getter
    private boolean searchByRegex;
    @Getter
    private boolean isInvertSearch;
    @Getter
    private int contextSize;

    boolean renderAllRows() {

        return contextSize < 1;
    }
}
