/*
 * Wraps one result of any type in a single data field, for replies that return one entity, and is
 * built through a generic builder.
 */
package net.dravevan.rest.data.api;

public class EntityResponse<T> {
    private final T data;

    EntityResponse(T data) {
        this.data = data;
    }

    public static <T> EntityResponseBuilder<T> builder() {
        return new EntityResponseBuilder<>();
    }

    public T getData() {
        return this.data;
    }

    public String toString() {
        return "EntityResponse(data=" + this.getData() + ")";
    }

    public static class EntityResponseBuilder<T> {
        private T data;

        EntityResponseBuilder() {
        }

        public EntityResponseBuilder<T> data(T data) {
            this.data = data;
            return this;
        }

        /**
         * May run with data never set, which gives a response whose getData returns null; the
         * builder can be reused for further responses.
         */
        public EntityResponse<T> build() {
            return new EntityResponse<>(this.data);
        }

        public String toString() {
            return "EntityResponse.EntityResponseBuilder(data=" + this.data + ")";
        }
    }
}
