/*
 * Wraps a collection of results of any type together with a Paginator, for replies that return
 * many entities. It is built through a generic builder whose type parameter the call fixes, for
 * example EntityListResponse.<DeviceOutDto>builder().
 */
package net.dravevan.rest.data.api;

import java.util.Collection;

public class EntityListResponse<T> {
    /**
     * The field is final, but the collection is stored as given with no copy. Changes the caller
     * makes to it after build() still show through getData.
     */
    private final Collection<T> data;
    private final Paginator paginator;

    EntityListResponse(Collection<T> data, Paginator paginator) {
        this.data = data;
        this.paginator = paginator;
    }

    public static <T> EntityListResponseBuilder<T> builder() {
        return new EntityListResponseBuilder<>();
    }

    public Collection<T> getData() {
        return this.data;
    }

    public Paginator getPaginator() {
        return this.paginator;
    }

    public String toString() {
        return "EntityListResponse(data=" + this.getData() + ", paginator=" + this.getPaginator() + ")";
    }

    public static class EntityListResponseBuilder<T> {
        private Collection<T> data;
        private Paginator paginator;

        EntityListResponseBuilder() {
        }

        /**
         * Unlike the list builders in this package, it takes the collection whole and replaces any
         * earlier one instead of adding to it; null stays null.
         */
        public EntityListResponseBuilder<T> data(Collection<T> data) {
            this.data = data;
            return this;
        }

        public EntityListResponseBuilder<T> paginator(Paginator paginator) {
            this.paginator = paginator;
            return this;
        }

        public EntityListResponse<T> build() {
            return new EntityListResponse<>(this.data, this.paginator);
        }

        public String toString() {
            return "EntityListResponse.EntityListResponseBuilder(data=" + this.data + ", paginator=" + this.paginator + ")";
        }
    }
}
