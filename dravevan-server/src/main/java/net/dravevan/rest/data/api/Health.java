package net.dravevan.rest.data.api;

/**
 * Health of the server as reported by the API.
 */
public class Health {

    public enum Status {
        OK, LICENSING_UNREACHABLE, ERROR
    }

    private final Status status;

    public Health(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

    public String toString() {
        return "Health(status=" + this.status + ")";
    }
}
