/*
 * Carries the result of an HTML backup diff: a unified StringBuilder, and a Split pair of builders
 * for the original and revised sides. Lombok generates the constructors, builders and getters.
 */
package net.dravevan.business.diff2.renderer.backup.html;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * HtmlDiff as a result of the HTML backup diff rendering.
 */
@AllArgsConstructor
@Builder
@Getter
public final class HtmlDiff {

        private StringBuilder unified;
        private final Split split;

        @AllArgsConstructor
        @NoArgsConstructor
        @Builder
        @Getter
        public static class Split {
                private StringBuilder original;
                private StringBuilder revised;
        }
}
