/*
 * Holds the settings for fetching a backup over a command-line session: two mode flags, an ordered
 * list of commands and a retrieval timeout. Callers fill the nested builder one command at a time
 * or in bulk. On build(), the builder freezes the commands into a list it cannot change any more
 * and passes it to the public constructor. The built object only exposes getters, and its timeout
 * is kept as a primitive int that is -1 when none was given.
 */
package net.dravevan.core.drivers.cli.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class BackupConfiguration {

    private final boolean requiresEnable;
    private final boolean requiresConfigure;
    private final List<String> commands;
    private final int backupRetrievalTimeout;

    /**
     * The constructor is public, so callers can skip the builder. The list is stored exactly as
     * passed, so a mutable list handed in here stays mutable through getCommands(); only the
     * builder path guarantees an unmodifiable one.
     */
    public BackupConfiguration(boolean requiresEnable, boolean requiresConfigure, List<String> commands, Integer backupRetrievalTimeout) {
        this.requiresEnable = requiresEnable;
        this.requiresConfigure = requiresConfigure;
        this.commands = commands;
        // A null timeout maps to -1 so that build() can forward a builder field that was never
        // set. Assigning null straight to the int field would throw a NullPointerException on
        // unboxing.
        if (backupRetrievalTimeout == null) {
            this.backupRetrievalTimeout = -1;
        } else {
            this.backupRetrievalTimeout = backupRetrievalTimeout;
        }
    }

    public static BackupConfiguration.BackupConfigurationBuilder builder() {
        return new BackupConfiguration.BackupConfigurationBuilder();
    }

    public boolean isRequiresEnable() {
        return this.requiresEnable;
    }

    public boolean isRequiresConfigure() {
        return this.requiresConfigure;
    }

    public List<String> getCommands() {
        return this.commands;
    }

    /**
     * Returns -1 when no timeout was given at construction, either directly or through the
     * builder.
     */
    public int getBackupRetrievalTimeout() {
        return this.backupRetrievalTimeout;
    }

    /**
     * Mutable accumulator for one configuration. The commands list is created lazily by the first
     * command() or commands() call and stays null until then.
     */
    public static class BackupConfigurationBuilder {
        private boolean requiresEnable;
        private boolean requiresConfigure;
        private ArrayList<String> commands;
        private Integer backupRetrievalTimeout;

        BackupConfigurationBuilder() {
        }

        public BackupConfiguration.BackupConfigurationBuilder requiresEnable(boolean requiresEnable) {
            this.requiresEnable = requiresEnable;
            return this;
        }

        public BackupConfiguration.BackupConfigurationBuilder requiresConfigure(boolean requiresConfigure) {
            this.requiresConfigure = requiresConfigure;
            return this;
        }

        /**
         * Appends one command at the end. Repeated calls keep insertion order, and duplicates are
         * kept.
         */
        public BackupConfiguration.BackupConfigurationBuilder command(String command) {
            if (this.commands == null) {
                this.commands = new ArrayList();
            }

            this.commands.add(command);
            return this;
        }

        /**
         * Adds every element in the collection's iteration order. A null collection makes addAll
         * throw NullPointerException, after the list has already been allocated.
         */
        public BackupConfiguration.BackupConfigurationBuilder commands(Collection<? extends String> commands) {
            if (this.commands == null) {
                this.commands = new ArrayList();
            }

            this.commands.addAll(commands);
            return this;
        }

        /**
         * Empties the list but keeps it allocated. Does nothing if no command was added yet.
         */
        public BackupConfiguration.BackupConfigurationBuilder clearCommands() {
            if (this.commands != null) {
                this.commands.clear();
            }

            return this;
        }

        public BackupConfiguration.BackupConfigurationBuilder backupRetrievalTimeout(Integer backupRetrievalTimeout) {
            this.backupRetrievalTimeout = backupRetrievalTimeout;
            return this;
        }

        /**
         * Snapshots the commands so that later builder calls cannot alter the built object: null
         * or empty gives an empty list, one element gives a singleton, and more give an
         * unmodifiable copy. For example, after command("a").command("b") the copy holds [a, b],
         * and a later clearCommands() leaves that copy intact.
         */
        public BackupConfiguration build() {
            List commands;
            switch (this.commands == null ? 0 : this.commands.size()) {
                case 0:
                    commands = Collections.emptyList();
                    break;
                case 1:
                    commands = Collections.singletonList(this.commands.get(0));
                    break;
                default:
                    commands = Collections.unmodifiableList(new ArrayList(this.commands));
            }

            // backupRetrievalTimeout may still be null at this point; the constructor turns it
            // into -1.
            return new BackupConfiguration(this.requiresEnable, this.requiresConfigure, commands,
                    this.backupRetrievalTimeout);
        }

        public String toString() {
            return "BackupConfiguration.BackupConfigurationBuilder(requiresEnable=" + this.requiresEnable +
                    ", requiresConfigure=" + this.requiresConfigure + ", commands=" + this.commands +
                    ", backupRetrievalTimeout=" + this.backupRetrievalTimeout + ")";
        }
    }
}
