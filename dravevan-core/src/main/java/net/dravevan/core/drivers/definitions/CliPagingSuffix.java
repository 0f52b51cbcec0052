/*
 * Holds text appended to a CLI command to pipe output through more; toString gives " | more".
 */
package net.dravevan.core.drivers.definitions;

public enum CliPagingSuffix {
    PIPE_MORE(" | more");

    private final String valueAsString;

    CliPagingSuffix(String valueAsString) {
        this.valueAsString = valueAsString;
    }

    @Override
    public String toString() {
        return valueAsString;
    }
}
