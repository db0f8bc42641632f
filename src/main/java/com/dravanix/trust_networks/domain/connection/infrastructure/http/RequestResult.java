/*
 * Outcome of one request to a partner server: the mapped success of a 2xx answer, the mapped error
 * of any other answer, or the exception that kept an answer from arriving (status -1).
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import okhttp3.Response;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RequestResult<E, S> {
    private final int statusCode;
    private final S success;
    private final E error;
    private final Exception exception;

    public static <E, S> RequestResult<E, S> fromResponse(final Response response, final Function<Response, E> errorMapper,
            final Function<Response, S> successMapper) {
        if (response.isSuccessful()) {
            return new RequestResult<>(response.code(), successMapper.apply(response), null, null);
        }
        return new RequestResult<>(response.code(), null, errorMapper.apply(response), null);
    }

    public static <E, S> RequestResult<E, S> fromException(final Exception exception) {
        return new RequestResult<>(-1, null, null, exception);
    }

    public boolean wasSuccessfulWithResponse() {
        return exception == null && statusCode >= 200 && statusCode < 300;
    }
}
