/*
 * Base class that holds the Expect session each CLI connection type exposes to callers.
 */
package net.dravevan.core.service.cli;

import net.sf.expectit.Expect;

public abstract class CliConnection {

    private final Expect expect;

    public Expect getExpect() {
        return expect;
    }

    public CliConnection(Expect expect) {
        this.expect = expect;
    }
}
