/*
 * Holds second-phase detection settings: two mode flags, a list of P2Check entries and whether to
 * wait for the command echo. Each entry pairs a command with an expectit Matcher and/or a required
 * pattern, plus a potential on match. The nested builder collects checks and, on build(),
 * snapshots them into the private constructor. That constructor demands at least one check and at
 * least one matcher, but treats a single ignored() check as an explicit empty list. toBuilder()
 * maps such an empty list back to one ignored() check, so a built configuration can be copied and
 * altered through the builder.
 */
package net.dravevan.core.drivers.cli.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;

public final class Phase2Configuration {
    /**
     * Does the driver require enable mode?
     */
    private final boolean requiresEnable;

    /**
     * Does the driver require configure mode?
     */
    private final boolean requiresConfigure;

    /**
     * List of driver autodetection P2 checks
     */
    private final List<Phase2Configuration.P2Check> p2checks;

    /**
     * Defaults to true when the builder leaves the value null.
     */
    private final boolean waitForCommandEcho;

    /**
     * Private, so the list always arrives from build(). Some examples: no checks throws "at least
     * one P2 check"; only find() checks throws, since none of them has a matcher; exactly one
     * ignored() check yields an empty list; an ignored() check alongside others is kept as an
     * ordinary entry with no matcher. The mode flags and the echo flag are set only after the
     * checks pass.
     */
    private Phase2Configuration(boolean requiresEnable, boolean requiresConfigure, List<Phase2Configuration.P2Check> p2checks, Boolean waitForCommandEcho) {
        if (p2checks != null && !p2checks.isEmpty()) {
            // The private isIgnored() is callable here because P2Check is nested in this class.
            if (p2checks.size() == 1 && ((Phase2Configuration.P2Check)p2checks.iterator().next()).isIgnored()) {
                this.p2checks = Collections.emptyList();
            } else {
                // Counts checks that have a non-null matcher. match() and matchAndFind() pass the
                // caller's matcher, while find() and ignored() pass null.
                long matcherCount = p2checks.stream().filter((c) -> {
                    return c.matcher != null;
                }).count();
                if (matcherCount <= 0L) {
                    throw new IllegalStateException("Driver must specify at least one matcher in P2");
                }

                this.p2checks = p2checks;
            }

            this.requiresEnable = requiresEnable;
            this.requiresConfigure = requiresConfigure;
            // Null means the builder never set a value, and the default is true.
            if (waitForCommandEcho == null) {
                this.waitForCommandEcho = true;
            } else {
                this.waitForCommandEcho = waitForCommandEcho;
            }

        } else {
            throw new IllegalStateException("Driver must specify at least one P2 check");
        }
    }

    public static Phase2Configuration.Phase2ConfigurationBuilder builder() {
        return new Phase2Configuration.Phase2ConfigurationBuilder();
    }

    public Phase2Configuration.Phase2ConfigurationBuilder toBuilder() {
        // A configuration built from a lone ignored() check holds an empty list, so the builder
        // gets that ignored() check back. The resolved echo flag is passed, so a
        // null default is never reapplied.
        return (new Phase2Configuration.Phase2ConfigurationBuilder()).requiresEnable(this.requiresEnable).requiresConfigure(this.requiresConfigure).p2checks(this.p2checks.isEmpty() ? Collections.singletonList(Phase2Configuration.P2Check.ignored()) : this.p2checks).waitForCommandEcho(this.waitForCommandEcho);
    }


    public boolean isRequiresEnable() {
        return this.requiresEnable;
    }

    public boolean isRequiresConfigure() {
        return this.requiresConfigure;
    }

    public List<Phase2Configuration.P2Check> getP2checks() {
        return this.p2checks;
    }

    public boolean isWaitForCommandEcho() {
        return this.waitForCommandEcho;
    }

    /**
     * p2checks stays null until the first add. waitForCommandEcho stays null unless set, and the
     * constructor then turns it into true.
     */
    public static class Phase2ConfigurationBuilder {
        private boolean requiresEnable;
        private boolean requiresConfigure;
        private ArrayList<Phase2Configuration.P2Check> p2checks;
        private Boolean waitForCommandEcho;

        Phase2ConfigurationBuilder() {
        }

        public Phase2Configuration.Phase2ConfigurationBuilder requiresEnable(boolean requiresEnable) {
            this.requiresEnable = requiresEnable;
            return this;
        }

        public Phase2Configuration.Phase2ConfigurationBuilder requiresConfigure(boolean requiresConfigure) {
            this.requiresConfigure = requiresConfigure;
            return this;
        }

        /**
         * Appends one check. The list keeps insertion order and duplicates.
         */
        public Phase2Configuration.Phase2ConfigurationBuilder p2check(Phase2Configuration.P2Check p2check) {
            if (this.p2checks == null) {
                this.p2checks = new ArrayList();
            }

            this.p2checks.add(p2check);
            return this;
        }

        /**
         * toBuilder() relies on this. It adds checks in the collection's iteration order, and a
         * null collection throws from addAll.
         */
        public Phase2Configuration.Phase2ConfigurationBuilder p2checks(Collection<? extends Phase2Configuration.P2Check> p2checks) {
            if (this.p2checks == null) {
                this.p2checks = new ArrayList();
            }

            this.p2checks.addAll(p2checks);
            return this;
        }

        /**
         * Leaves an empty list, so build() throws unless a check is added again.
         */
        public Phase2Configuration.Phase2ConfigurationBuilder clearP2checks() {
            if (this.p2checks != null) {
                this.p2checks.clear();
            }

            return this;
        }

        public Phase2Configuration.Phase2ConfigurationBuilder waitForCommandEcho(Boolean waitForCommandEcho) {
            this.waitForCommandEcho = waitForCommandEcho;
            return this;
        }

        /**
         * Snapshots the checks as empty, singleton or unmodifiable copy before validation. A lone
         * ignored() check becomes a singleton that the constructor then swaps for an empty list.
         */
        public Phase2Configuration build() {
            List p2checks;
            switch (this.p2checks == null ? 0 : this.p2checks.size()) {
                case 0:
                    p2checks = Collections.emptyList();
                    break;
                case 1:
                    p2checks = Collections.singletonList(this.p2checks.get(0));
                    break;
                default:
                    p2checks = Collections.unmodifiableList(new ArrayList(this.p2checks));
            }

            return new Phase2Configuration(this.requiresEnable, this.requiresConfigure, p2checks, this.waitForCommandEcho);
        }

        public String toString() {
            return "Phase2Configuration.Phase2ConfigurationBuilder(requiresEnable=" + this.requiresEnable + ", requiresConfigure=" + this.requiresConfigure + ", p2checks=" + this.p2checks + ", waitForCommandEcho=" + this.waitForCommandEcho + ")";
        }
    }

    /**
     * Immutable check with a private constructor, so it is created only through the four
     * factories. Which of command, matcher and requiredRegex are null decides how the outer
     * constructor counts it.
     */
    public static final class P2Check {

        private final String command;

        private final Matcher matcher;

        private final int potentialOnMatch;

        private final Pattern requiredRegex;

        /**
         * Check with a matcher and no required pattern; potentialOnMatch is stored as given.
         */
        public static Phase2Configuration.P2Check match(String command, Matcher matcher, int potentialOnMatch) {
            return new Phase2Configuration.P2Check(command, matcher, potentialOnMatch, null);
        }

        public static Phase2Configuration.P2Check matchAndFind(String command, Matcher matcher, int potentialOnMatch, Pattern requiredRegex) {
            return new Phase2Configuration.P2Check(command, matcher, potentialOnMatch, requiredRegex);
        }

        public static Phase2Configuration.P2Check find(String command, Pattern requiredRegex) {
            // Has no matcher and a potential of zero, so a configuration made only of find()
            // checks fails the matcher count.
            return new Phase2Configuration.P2Check(command, null, 0, requiredRegex);
        }

        /**
         * All three references are null, which is exactly what isIgnored() tests. It changes the
         * outcome only as the sole check.
         */
        public static Phase2Configuration.P2Check ignored() {
            return new Phase2Configuration.P2Check(null, null, 0, null);
        }

        /**
         * The potential is not tested, so find(null, null) is also treated as ignored.
         */
        private boolean isIgnored() {
            return this.command == null && this.matcher == null && this.requiredRegex == null;
        }

        public String getCommand() {
            return this.command;
        }

        public Matcher getMatcher() {
            return this.matcher;
        }

        public int getPotentialOnMatch() {
            return this.potentialOnMatch;
        }

        public Pattern getRequiredRegex() {
            return this.requiredRegex;
        }

        private P2Check(String command, Matcher matcher, int potentialOnMatch, Pattern requiredRegex) {
            this.command = command;
            this.matcher = matcher;
            this.potentialOnMatch = potentialOnMatch;
            this.requiredRegex = requiredRegex;
        }
    }
}
