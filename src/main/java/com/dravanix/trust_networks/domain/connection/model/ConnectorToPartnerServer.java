/*
 * Sends requests to one partner server; answers and failures come back as a RequestResult.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.trust_networks.domain.connection.infrastructure.http.RequestResult;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.Function;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Contract for HTTP calls to a single partner. The caller supplies an errorMapper for non-2xx
 * responses. The JSON calls take the success type as a class, while multipart and raw calls take a
 * success mapper. The two executeRequest variants differ only by an explicit read timeout.
 */
public interface ConnectorToPartnerServer {

    /**
     * PartnerNotificationClient uses this in its warning logs to name the partner.
     */
    String getPartnerUrl();

    <E, S> RequestResult<E, S> postJson(String path, Object data, Class<S> responseClass, Function<Response, E> errorMapper);

    <E, S> RequestResult<E, S> getJson(String path, Class<S> responseClass, Function<Response, E> errorMapper);

    <E, S> RequestResult<E, S> postMultipart(String path, InputStream binaryPart, String binaryPartName,
            Map<String, String> textParts, Function<Response, E> errorMapper, Function<Response, S> successMapper);

    <E, S> RequestResult<E, S> executeRequest(String endpoint, Request.Builder requestBuilder,
            Function<Response, E> errorMapper, Function<Response, S> successMapper);

    <E, S> RequestResult<E, S> executeRequest(String endpoint, Request.Builder requestBuilder, Duration readTimeout,
            Function<Response, E> errorMapper, Function<Response, S> successMapper);
}
