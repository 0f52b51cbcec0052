/*
 * Builds, once when the class loads, a set of regexes for spotting secrets in Cisco configuration
 * text, such as SNMP communities and hosts, user and enable passwords, keys, RADIUS and TACACS
 * entries, and neighbor passwords. Each pattern puts the part to keep in group 1 and the sensitive
 * value in group 2. getInstance hands every caller the same shared set. Because the set is a
 * HashSet, iteration order is not defined.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

class CiscoSensitiveDataPatterns {

    /**
     * Built once from a throwaway instance, so every call to getInstance returns this same Set
     * object.
     */
    private final static Set<Pattern> instance = new CiscoSensitiveDataPatterns().getStripPatterns();

    private Set<Pattern> getStripPatterns() {
        final Set<Pattern> patterns = new HashSet<>();

        patterns.add(Pattern.compile("(?m)^(snmp-server community )(.+)$"));
        patterns.add(Pattern.compile("(?m)^(snmp-server host )(.+)$"));
        patterns.add(Pattern.compile("(?m)^(snmp-server user )(.+)$"));
        // Example: "username bob secret 5 xyz" gives group 1 "username bob secret 5 " and group 2
        // "xyz". The digit and the space after it are optional, so "username bob password xyz"
        // also splits before "xyz".
        patterns.add(Pattern.compile("(?m)^(username \\S+ (?:privilege|password|secret) \\d* ?)(.+)$"));
        patterns.add(Pattern.compile("(?m)^(enable (?:password|secret) \\d* ?)(.+)$"));
        // Matches only indented lines. The leading [ \t]+ keeps this pattern from matching
        // top-level lines, which the username and enable patterns handle.
        patterns.add(Pattern.compile("(?m)^([ \\t]+(?:password|secret) \\d* ?)(.+)$"));
        patterns.add(Pattern.compile("(?m)^([ \\t]+key )(.+)$")); //handles just about any key
        patterns.add(Pattern.compile("(?m)^([ \\t]+ike.+?key )(.+)$"));
        patterns.add(Pattern.compile("(?m)^(crypto.+key )(.+)$"));
        patterns.add(Pattern.compile("(?m)^(radius-server key )(.+)$"));
        // Unlike the others, this pattern has no (?m) or line anchors, so it matches anywhere in
        // the text. Group 2 is \S+, so only the next token is captured, not the rest of the line.
        patterns.add(Pattern.compile("(ldap-login-password )(\\S+)"));
        patterns.add(Pattern.compile("(?m)^(tacacs-server host )(.+)$"));
        patterns.add(Pattern.compile("(?m)^(tacacs-server key )(.+)$"));
        patterns.add(Pattern.compile("(?m)^([ \\t]+neighbor \\S+ (?:password|secret) )(.+)$"));

        return patterns;
    }

    /**
     * @return patterns to be used for stripping sensitive data
     */
    public static Set<Pattern> getInstance() {
        return instance;
    }
}
