/*
 * Immutable holder for a host's fully qualified domain name, where a null value marks the name as
 * unavailable.
 */
package net.dravevan.business.fqdn;

import lombok.Getter;

public final class FQDN {

    @Getter
    private final String value;

    public boolean isAvailable() {
        return value != null;
    }

    @Override
    public String toString() {
        return "FQDN{value='" + value + '\'' + ", available=" + isAvailable() + '}';
    }

    public FQDN(String value) {
        this.value = value;
    }
}
