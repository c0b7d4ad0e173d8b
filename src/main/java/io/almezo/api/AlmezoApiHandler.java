package io.almezo.api;

/**
 * Result callback of the API clients: the parsed body on success, the status code and the raw
 * error body (or a message) on failure.
 */
public interface AlmezoApiHandler<T> {
    void onSuccess(int statusCode, T body);

    void onFailure(int statusCode, String body);
}
