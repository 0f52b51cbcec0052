/*
 * Holds first-phase scoring settings: a flag to check the prompt together with the potential that
 * check contributes, plus optional and required lists of P1RegexCheck, each pairing a pattern with
 * the potential added when it matches. The nested builder collects checks and, on build(),
 * snapshots each list and calls the private constructor. That constructor demands a prompt
 * potential when the prompt is checked and turns empty lists into null. Readers of the list
 * getters therefore get either null or a non-empty unmodifiable list, never an empty one.
 */
package net.dravevan.core.drivers.cli.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import lombok.NonNull;

public final class Phase1Configuration {

    private final boolean checkPrompt;

    /**
     * 0 when no prompt potential was given, which the constructor allows only when checkPrompt is
     * false.
     */
    private final int promptPotential;

    /**
     * Null when no optional checks were added. Otherwise it is the unmodifiable list produced by
     * build().
     */
    private final List<Phase1Configuration.P1RegexCheck> optionalRegex;

    /**
     * Same rule as optionalRegex: null when empty, otherwise the unmodifiable list from build().
     */
    private final List<Phase1Configuration.P1RegexCheck> requiredRegex;

    /**
     * The constructor is private, so only build() calls it, and the lists arriving here are never
     * null. A null checkPrompt, which is what you get when checkPrompt() was never called on the
     * builder, ends in NullPointerException. For example, checkPrompt(true) without
     * promptPotential() throws IllegalArgumentException, while checkPrompt(false) without it
     * yields a promptPotential of 0.
     */
    private Phase1Configuration(@NonNull Boolean checkPrompt, Integer promptPotential, List<Phase1Configuration.P1RegexCheck> optionalRegex, List<Phase1Configuration.P1RegexCheck> requiredRegex) {
        if (checkPrompt == null) {
            throw new NullPointerException("checkPrompt");
        } else {
            if (checkPrompt && promptPotential == null) {
                throw new IllegalArgumentException("Prompt potential must be specified when checking prompt");
            }

            // Empty lists become null here, so callers must test the getters for null rather than
            // for emptiness.
            if (optionalRegex.isEmpty()) {
                optionalRegex = null;
            }

            if (requiredRegex.isEmpty()) {
                requiredRegex = null;
            }

            // checkPrompt was already checked for null above, so unboxing it here cannot throw.
            this.checkPrompt = checkPrompt;

            // Unboxing a null Integer would throw, so the null case is handled separately and
            // defaults to 0.
            if (promptPotential != null) {
                this.promptPotential = promptPotential;
            } else {
                this.promptPotential = 0;
            }

            this.optionalRegex = optionalRegex;
            this.requiredRegex = requiredRegex;
        }
    }

    public static Phase1Configuration.Phase1ConfigurationBuilder builder() {
        return new Phase1Configuration.Phase1ConfigurationBuilder();
    }

    public boolean isCheckPrompt() {
        return this.checkPrompt;
    }

    public int getPromptPotential() {
        return this.promptPotential;
    }

    public List<Phase1Configuration.P1RegexCheck> getOptionalRegex() {
        return this.optionalRegex;
    }

    public List<Phase1Configuration.P1RegexCheck> getRequiredRegex() {
        return this.requiredRegex;
    }

    /**
     * checkPrompt is a boxed Boolean so that an unset value reaches the constructor as null and is
     * rejected there. promptPotential likewise stays null until set.
     */
    public static class Phase1ConfigurationBuilder {
        private Boolean checkPrompt;
        private Integer promptPotential;
        private ArrayList<Phase1Configuration.P1RegexCheck> optionalRegex;
        private ArrayList<Phase1Configuration.P1RegexCheck> requiredRegex;

        Phase1ConfigurationBuilder() {
        }

        public Phase1Configuration.Phase1ConfigurationBuilder checkPrompt(Boolean checkPrompt) {
            this.checkPrompt = checkPrompt;
            return this;
        }

        public Phase1Configuration.Phase1ConfigurationBuilder promptPotential(Integer promptPotential) {
            this.promptPotential = promptPotential;
            return this;
        }

        /**
         * Appends one optional check. The list is created lazily, keeps insertion order and allows
         * duplicates.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder optionalRegex(Phase1Configuration.P1RegexCheck optionalRegex) {
            if (this.optionalRegex == null) {
                this.optionalRegex = new ArrayList();
            }

            this.optionalRegex.add(optionalRegex);
            return this;
        }

        /**
         * Bulk form. It adds in the collection's iteration order, and a null collection throws
         * from addAll.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder optionalRegex(Collection<? extends Phase1Configuration.P1RegexCheck> optionalRegex) {
            if (this.optionalRegex == null) {
                this.optionalRegex = new ArrayList();
            }

            this.optionalRegex.addAll(optionalRegex);
            return this;
        }

        /**
         * Empties the optional checks. An empty list ends up as null in the built configuration.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder clearOptionalRegex() {
            if (this.optionalRegex != null) {
                this.optionalRegex.clear();
            }

            return this;
        }

        /**
         * Appends one required check. Lazy creation and ordering are the same as for optional
         * checks.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder requiredRegex(Phase1Configuration.P1RegexCheck requiredRegex) {
            if (this.requiredRegex == null) {
                this.requiredRegex = new ArrayList();
            }

            this.requiredRegex.add(requiredRegex);
            return this;
        }

        /**
         * Bulk form for required checks. It keeps iteration order, and a null collection throws.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder requiredRegex(Collection<? extends Phase1Configuration.P1RegexCheck> requiredRegex) {
            if (this.requiredRegex == null) {
                this.requiredRegex = new ArrayList();
            }

            this.requiredRegex.addAll(requiredRegex);
            return this;
        }

        /**
         * Empties the required checks, so build() yields null for them unless more are added.
         */
        public Phase1Configuration.Phase1ConfigurationBuilder clearRequiredRegex() {
            if (this.requiredRegex != null) {
                this.requiredRegex.clear();
            }

            return this;
        }

        /**
         * Snapshots both lists as empty, singleton or unmodifiable copy, and the constructor then
         * turns the empty ones into null. For example, one optionalRegex() call and no
         * requiredRegex() call gives a singleton optional list and a null required list.
         */
        public Phase1Configuration build() {
            List optionalRegex;
            switch (this.optionalRegex == null ? 0 : this.optionalRegex.size()) {
                case 0:
                    optionalRegex = Collections.emptyList();
                    break;
                case 1:
                    optionalRegex = Collections.singletonList(this.optionalRegex.get(0));
                    break;
                default:
                    optionalRegex = Collections.unmodifiableList(new ArrayList(this.optionalRegex));
            }

            List requiredRegex;
            switch (this.requiredRegex == null ? 0 : this.requiredRegex.size()) {
                case 0:
                    requiredRegex = Collections.emptyList();
                    break;
                case 1:
                    requiredRegex = Collections.singletonList(this.requiredRegex.get(0));
                    break;
                default:
                    requiredRegex = Collections.unmodifiableList(new ArrayList(this.requiredRegex));
            }

            // Unboxing of checkPrompt and promptPotential is left to the constructor, which checks
            // for null first.
            return new Phase1Configuration(this.checkPrompt, this.promptPotential, optionalRegex, requiredRegex);
        }

        public String toString() {
            return "Phase1Configuration.Phase1ConfigurationBuilder(checkPrompt=" + this.checkPrompt +
                    ", promptPotential=" + this.promptPotential + ", optionalRegex=" + this.optionalRegex +
                    ", requiredRegex=" + this.requiredRegex + ")";
        }
    }

    /**
     * Immutable pair of a pattern and the potential added when it matches. The constructor is
     * private, so instances come only from find().
     */
    public static final class P1RegexCheck {

        private final Pattern regex;
        private final int potentialOnMatch;

        /**
         * Check input against a regex
         *
         * @param regex regex to check against
         * @param potentialOnMatch potential to add on match
         */
        public static P1RegexCheck find(Pattern regex, int potentialOnMatch) {
            return new P1RegexCheck(regex, potentialOnMatch);
        }

        public Pattern getRegex() {
            return regex;
        }

        public int getPotentialOnMatch() {
            return potentialOnMatch;
        }

        private P1RegexCheck(Pattern regex, int potentialOnMatch) {
            this.regex = regex;
            this.potentialOnMatch = potentialOnMatch;
        }
    }

}
