/*
 * Describes one way to reach a device: a connection type, a port, an ordered list of Credential
 * objects and an enable password. Instances come only from DeviceConnectionBuilder. The builder
 * gathers credentials one at a time or in bulk into a growable list, and build() turns a copy of
 * it into a list that rejects changes. DeviceOutDto gathers these connection objects through its
 * own builder in the same way.
 */
package net.dravevan.rest.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeviceConnection {
    private String type;
    private Integer port;
    private List<Credential> credentials;
    private String enablePassword;

    /**
     * Stores the list reference it is given; when called from build(), that list already rejects
     * changes.
     */
    DeviceConnection(String type, Integer port, List<Credential> credentials, String enablePassword) {
        this.type = type;
        this.port = port;
        this.credentials = credentials;
        this.enablePassword = enablePassword;
    }

    public static DeviceConnectionBuilder builder() {
        return new DeviceConnectionBuilder();
    }

    public String getType() {
        return this.type;
    }

    public Integer getPort() {
        return this.port;
    }

    /**
     * After build() this list is never null, and add or remove on it throws
     * UnsupportedOperationException. The Credential objects inside are the same instances that
     * were passed to the builder.
     */
    public List<Credential> getCredentials() {
        return this.credentials;
    }

    public String getEnablePassword() {
        return this.enablePassword;
    }

    public static class DeviceConnectionBuilder {
        private String type;
        private Integer port;
        /**
         * Created lazily by the first credential or credentials call, so it is null until then;
         * build() treats null as empty.
         */
        private ArrayList<Credential> credentials;
        private String enablePassword;

        DeviceConnectionBuilder() {
        }

        public DeviceConnectionBuilder type(String type) {
            this.type = type;
            return this;
        }

        public DeviceConnectionBuilder port(Integer port) {
            this.port = port;
            return this;
        }

        public DeviceConnectionBuilder credential(Credential credential) {
            if (this.credentials == null) {
                this.credentials = new ArrayList<Credential>();
            }

            this.credentials.add(credential);
            return this;
        }

        /**
         * Appends the collection's elements in iteration order after any already held, keeping
         * duplicates. A null argument makes addAll throw NullPointerException.
         */
        public DeviceConnectionBuilder credentials(Collection<? extends Credential> credentials) {
            if (this.credentials == null) {
                this.credentials = new ArrayList<Credential>();
            }

            this.credentials.addAll(credentials);
            return this;
        }

        /**
         * Empties the list but keeps it allocated; a builder that never added anything stays null,
         * which build() handles the same way.
         */
        public DeviceConnectionBuilder clearCredentials() {
            if (this.credentials != null) {
                this.credentials.clear();
            }

            return this;
        }

        public DeviceConnectionBuilder enablePassword(String enablePassword) {
            this.enablePassword = enablePassword;
            return this;
        }

        public DeviceConnection build() {
            List<Credential> credentials;
            // Picks the result list by size. With 0 credentials it is the shared empty list, with
            // 1 a singleton holding that element, and with 3 a read-only view of a fresh ArrayList
            // copy. Because of the copy, credential calls made on the builder after build() leave
            // earlier results unchanged.
            switch(this.credentials == null ? 0 : this.credentials.size()) {
                case 0:
                    credentials = Collections.emptyList();
                    break;
                case 1:
                    credentials = Collections.singletonList(this.credentials.get(0));
                    break;
                default:
                    credentials = Collections.unmodifiableList(new ArrayList<>(this.credentials));
            }

            return new DeviceConnection(this.type, this.port, credentials, this.enablePassword);
        }

        public String toString() {
            return "DeviceConnection.DeviceConnectionBuilder(type=" + this.type + ", port=" + this.port + ", credentials=" + this.credentials + ", enablePassword=" + this.enablePassword + ")";
        }
    }
}
