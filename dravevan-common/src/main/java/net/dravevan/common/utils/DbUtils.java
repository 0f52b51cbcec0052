package net.dravevan.common.utils;

public final class DbUtils {

    private DbUtils() {
    }

    /**
     * @return the text as a pattern for {@code UPPER(column) LIKE :searchText}, matching it anywhere
     */
    public static String toSearchString(String text) {
        return "%" + (text == null ? "" : text.toUpperCase()) + "%";
    }
}
