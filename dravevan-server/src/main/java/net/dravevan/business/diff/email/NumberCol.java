/*
 * Renders one line-number cell into a RenderContext's text builder. It writes the number when set
 * and a non-breaking space entity when it is null, so the empty side of a one-sided row still has
 * a filled cell.
 */
package net.dravevan.business.diff.email;

import java.util.Objects;

import lombok.Builder;

import static net.dravevan.business.diff.email.EmailTableUtils.*;

@Builder
class NumberCol implements Column {

    private final Integer number;
    
    @Override
    public void render(RenderContext context) {
        StringBuilder sb = context.getTextColumnsBuilder();
        
        openNumberColumnTag(sb);

        if (Objects.nonNull(number)) {
            sb.append(number);
        } else {
            sb.append("&nbsp;");
        }

        closeNumberColumnTag(sb);
    }

}
