/*
 * Tokenises text for inline word diffs: each gap between pattern matches and each match become
 * ordered list items, so joining the list gives back the input.
 */
package net.dravevan.business.diff2.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text into the pieces between pattern matches and the matches themselves.
 */
public final class DefaultSplitWordFunction implements SplitWordsFunction {

    @Override
    public List<String> split(Pattern pattern, String text) {
        List<String> list = new ArrayList<>();
        // Null text yields an empty list; e.g. pattern [, ] on "a, b" gives "a", ",", " ", "b".
        if (text != null) {
            Matcher m = pattern.matcher(text);
            int pos = 0;
            while (m.find()) {
                if (pos < m.start()) {
                    list.add(text.substring(pos, m.start()));
                }
                list.add(m.group());
                pos = m.end();
            }
            if (pos < text.length()) {
                list.add(text.substring(pos));
            }
        }
        return list;
    }

}
