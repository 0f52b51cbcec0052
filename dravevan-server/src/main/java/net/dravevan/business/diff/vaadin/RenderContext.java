/*
 * Carries options shared by every column while one table renders, built either for a search view
 * or from a diff's settings.
 */
package net.dravevan.business.diff.vaadin;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;

@Builder
@Getter
public class RenderContext {

    private boolean prefixed;
    private TableType tableType;
    private boolean inlineColors;
    /**
     * The only field that can change after building; number columns read it for cell width and
     * offset.
     */
    @Setter
    private float columnWidth;

    static RenderContext from(SearchContext searchContext) {

        // Search output always uses a single number column and leaves prefixing and inline colours
        // at false.
        return RenderContext.builder()
                .tableType(TableType.SINGLE_NUMBER_COLUMN)
                .build();
    }

    static RenderContext from(DiffContext diffContext) {

        return RenderContext.builder()
                .inlineColors(diffContext.isInlineColors())
                .tableType(diffContext.getTableType())
                .prefixed(diffContext.isChangePrefixed())
                .build();
    }
}
