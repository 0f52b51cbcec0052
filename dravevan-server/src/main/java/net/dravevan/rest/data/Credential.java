/*
 * Holds one set of login data: an id, a username, a password, an SSH key and a description.
 * DeviceConnection carries these in its credentials list. A caller gets a CredentialBuilder from
 * builder(), sets any fields in any order and finishes with build(). Credential itself has only
 * getters, so its values stay as they were built.
 */
package net.dravevan.rest.data;

public class Credential {
    private Long id;
    private String username;
    private String password;
    private String sshKey;
    private String description;

    /**
     * Package-private, so code outside net.dravevan.rest.data makes instances only through
     * builder().build(). Arguments are stored as given, with no null or blank checks.
     */
    Credential(Long id, String username, String password, String sshKey, String description) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.sshKey = sshKey;
        this.description = description;
    }

    public static CredentialBuilder builder() {
        return new CredentialBuilder();
    }

    public Long getId() {
        return this.id;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSshKey() {
        return this.sshKey;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Each setter overwrites one field and returns this so calls chain, and fields never set stay
     * null in the result. build() can run more than once; each call makes a new Credential with
     * the builder's current values.
     */
    public static class CredentialBuilder {
        private Long id;
        private String username;
        private String password;
        private String sshKey;
        private String description;

        CredentialBuilder() {
        }

        public CredentialBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public CredentialBuilder username(String username) {
            this.username = username;
            return this;
        }

        public CredentialBuilder password(String password) {
            this.password = password;
            return this;
        }

        public CredentialBuilder sshKey(String sshKey) {
            this.sshKey = sshKey;
            return this;
        }

        public CredentialBuilder description(String description) {
            this.description = description;
            return this;
        }

        public Credential build() {
            return new Credential(this.id, this.username, this.password, this.sshKey, this.description);
        }

        public String toString() {
            return "Credential.CredentialBuilder(id=" + this.id + ", username=" + this.username + ", password=" + this.password + ", sshKey=" + this.sshKey + ", description=" + this.description + ")";
        }
    }
}
