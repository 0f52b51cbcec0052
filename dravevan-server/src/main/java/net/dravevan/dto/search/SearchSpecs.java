package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * backup search parameters that deal primarily with the search query and its modifiers
 *
 */
@ToString
@Builder
public class SearchSpecs {

    /**
     * The generated constructor checks this, so build() throws NullPointerException when no term
     * is set.
     */
    @Getter
    @NonNull
    private String term;

    /**
     * Lombok names the builder method and getter isRegexSearch, the same as the field.
     */
    @Getter
    private boolean isRegexSearch;

    @Getter
    private boolean isInvertSearch;

}
