package net.dravevan.business.version;

import com.github.zafarkhaja.semver.Version;

/**
 * Compares versions by the Semantic Versioning rules. Malformed versions throw an unchecked
 * exception.
 */
public class SemVerVersionComparatorAdapter implements VersionComparator {

    @Override
    public boolean isGreater(String candidate, String current) {
        return Version.valueOf(candidate).greaterThan(Version.valueOf(current));
    }
}
