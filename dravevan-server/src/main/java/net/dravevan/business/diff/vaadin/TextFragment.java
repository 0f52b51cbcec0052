/*
 * A piece of line text with a match flag that can split itself at newlines and emit HTML, wrapping
 * matching pieces in a highlight span. Splitting turns a multi-line fragment into per-line
 * fragments that keep the original flag.
 */
package net.dravevan.business.diff.vaadin;

import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

import org.springframework.web.util.HtmlUtils;

import lombok.Builder;
import lombok.Getter;

class TextFragment {

    private static final String LINE_ENDING = "\n";

    private static final Pattern WHITE_SPACE_CHAR_PATTERN = Pattern.compile("^\\s+|\\s+$");
    private static final String HTML_WHITE_SPACE_CHAR = "&nbsp;";

    @Getter
    private final String string;
    @Getter
    private final boolean matches;

    @Builder
    TextFragment(String string, boolean matches) {
        this.string = string;
        this.matches = matches;
    }

    /**
     * True when the text ends with a newline, so the fragment closes a line.
     */
    boolean isLineEndingFragment() {
        return string.endsWith(LINE_ENDING);
    }

    Queue<TextFragment> splitByLineEnding() {

        Queue<TextFragment> textFragments = new LinkedList<>();

        if (string.contains(LINE_ENDING)) {

            int stringIndex = 0;
            int leIndex;

            // Each piece runs from the current start through its newline inclusive; the
            // pre-increment moves past the newline, so the next search starts after it. "a\nb\n"
            // yields "a\n" and "b\n", while "a\nb" yields "a\n" and then the tail "b".
            while ((leIndex = string.indexOf(LINE_ENDING, stringIndex)) != -1) {
                textFragments.add(TextFragment.builder().string(string.substring(stringIndex, ++leIndex)).matches(matches).build());
                stringIndex = leIndex;
            }

            if (stringIndex < string.length()) {
                textFragments.add(TextFragment.builder().string(string.substring(stringIndex)).matches(matches).build());
            }

        } else {
            // just add self as no line ending occurs
            textFragments.add(this);
        }

        return textFragments;
    }

    String getHtmlString() {

        // The text is escaped before any wrapping, so markup in the source shows as literal text.
        final String htmlString = HtmlUtils.htmlEscape(string);

        StringBuilder sb = new StringBuilder();

        if (matches) {
            sb
                    .append("<span class=\"")
                    .append("config-search-matching-words-bg")
                    .append("\">")
                    .append(htmlString)
                    .append("</span>");
        } else {
            sb.append(htmlString);
        }

        return sb.toString();
    }
}
