package net.dravevan.unsorted;

/**
 * Utility class meant to hold various URLs
 */
public class UrlConstants {

    /**
     * Both constants are plain strings, and the class holds nothing else.
     */
    public static final String  ACCESS_ROLES_WIKI_ARTICLE = "https://wiki.product.example/display/UNPUB/Account+security+roles";
    public static final String AUTH_METHODS_WIKI_ARTICLE = "https://wiki.product.example/display/UNPUB/System+login";

}
