/*
 * Converts between a set of group names and newline-separated text with one name per line. Text is
 * split into an insertion-ordered set. A set is rendered sorted with a newline after each name,
 * and that trailing newline is dropped again when the text is read back.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.util.converter.Converter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class NmsGroupsToSetConverter implements Converter<String, Set> {
    /**
     * A regex for a newline, since String.split takes a pattern.
     */
    private static final String DELIMITER = "\\n";

    @Override
    public Set convertToModel(final String s, Class<? extends Set> aClass, Locale locale) throws ConversionException {
        final String[] split = s.split(DELIMITER);

        // Text made only of newlines, for example two newline characters, splits to an empty array
        // because split drops trailing empty strings.
        if (split.length == 0) {
            return new LinkedHashSet<>(0);
        }

        final LinkedHashSet<String> set = new LinkedHashSet<>(split.length);
        // Blank lines are skipped, and repeated names are kept once in first-seen order.
        for (String current : split) {
            if (!current.isEmpty()) {
                set.add(current);
            }
        }

        return set;
    }

    @Override
    public String convertToPresentation(Set collection, Class<? extends String> aClass, Locale locale) throws ConversionException {
        StringBuilder presentation = new StringBuilder();

        if (collection == null) {
            return presentation.toString();
        }

        // Elements must be Strings: the comparator casts them, and the loop below rejects any
        // other type with a ConversionException.
        Object[] sorted = sortAlphabetically(collection);

        for (Object el : sorted) {
            if (!(el instanceof String)) {
                throw new ConversionException("Cannot convert set of " + el.getClass() + " to string representation");
            }

            presentation.append(el).append("\n");
        }

        return presentation.toString();
    }

    @Override
    public Class<Set> getModelType() {
        return Set.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

    private Object[] sortAlphabetically(Set collection) {
        Object[] array = collection.toArray();
        // Sorts case-insensitively first and then case-sensitively to break ties, so the order is
        // total. For example, {"b", "A", "a"} sorts to "A", "a", "b" and renders as three lines.
        Arrays.sort(array, (o1, o2) -> {
            String str1 = (String) o1;
            String str2 = (String) o2;

            int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);

            if (res == 0) {
                res = str1.compareTo(str2);
            }

            return res;
        });
        return array;
    }
}
