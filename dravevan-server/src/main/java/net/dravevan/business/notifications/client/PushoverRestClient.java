/*
 * Posts a Pushover message as a URL-encoded form to the configured messages URL: the API token
 * plus the delivery key, title, text and priority. A new OkHttp client is built for each call with
 * the current proxy. Any failure, whether a transport error or a non-success status, surfaces as a
 * PushoverException.
 */
package net.dravevan.business.notifications.client;

import java.io.IOException;

import net.dravevan.common.network.NetworkProxy;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends messages through the Pushover messages API with the application's API token.
 */
public class PushoverRestClient {

    private final String apiToken;
    private final String messagesUrl;

    public PushoverRestClient(String apiToken, String messagesUrl) {
        this.apiToken = apiToken;
        this.messagesUrl = messagesUrl;
    }

    /**
     * @throws PushoverException if the request fails or Pushover does not accept the message
     */
    public void pushMessage(PushoverMessage message) throws PushoverException {
        // The token is always sent; the other fields are sent only when they are set.
        FormBody.Builder form = new FormBody.Builder().add("token", apiToken);
        addField(form, "user", message.getDeliveryKey());
        addField(form, "title", message.getTitle());
        addField(form, "message", message.getMessage());
        // Priority is sent as its string form, and only when present.
        if (message.getPriority() != null) {
            form.add("priority", message.getPriority().toString());
        }

        Request request = new Request.Builder()
                .url(messagesUrl)
                .post(form.build())
                .build();

        // The proxy is read from the system properties on every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(NetworkProxy.get())
                .build();

        // Try-with-resources closes the response on success and on failure alike.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                ResponseBody body = response.body();
                // The error message carries the HTTP status and, when a body exists, its text, for
                // example "HTTP 400 {...}".
                throw new PushoverException(new IOException("Pushover rejected the message. HTTP "
                        + response.code() + (body != null ? " " + body.string() : "")));
            }
        } catch (IOException e) {
            // Transport errors and a failed body read both end up here, wrapped in a
            // PushoverException.
            throw new PushoverException(e);
        }
    }

    /**
     * A null value adds no field at all, so a message without a title sends no title key.
     */
    private static void addField(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }
}
