package net.dravevan.business.version;

public interface VersionComparator {

    /**
     * @return true if candidate is a greater version than current
     */
    boolean isGreater(String candidate, String current);
}
