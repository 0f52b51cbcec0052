/*
 * Callback through which Core hands back results of its asynchronous jobs.
 */
package software.pritanor.core_api;

public interface ResponseHandler<T> {

    void handleResponse(T response);
}
