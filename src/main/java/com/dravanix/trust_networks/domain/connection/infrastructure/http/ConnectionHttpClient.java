/*
 * HTTP client for one partner server. Every request goes to the partner base URL plus a path,
 * carries a fixed token header added by an interceptor, and does not follow redirects. The JSON
 * and multipart helpers only build a request and a success mapper, then hand off to
 * executeRequest. executeRequest resolves the URL, runs the call synchronously and wraps the
 * response or failure in a RequestResult. Serialization, URL and transport failures come back as
 * results rather than being thrown.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import com.dravanix.trust_networks.domain.connection.infrastructure.ConnectionInfrastructureException;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.Function;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.jetbrains.annotations.NotNull;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

@Log4j2
public class ConnectionHttpClient implements ConnectorToPartnerServer {

    private static final JsonMapper DEFAULT_JSON_MAPPER = JsonMapper.builder()
        .build();

    private final OkHttpClient httpClient;
    private final JsonMapper jsonMapper;

    @Getter
    private final String partnerUrl;

    /**
     * Builds a client whose requests all carry tokenHeader set to tokenValue; the pool's
     * connection pool and settings are reused through newBuilder.
     */
    static ConnectionHttpClient from(OkHttpClient httpClientPool, String partnerUrl, String tokenHeader, String tokenValue) {
        return new ConnectionHttpClient(httpClientPool, partnerUrl, tokenHeader, tokenValue, DEFAULT_JSON_MAPPER);
    }

    private ConnectionHttpClient(OkHttpClient httpClientPool, String partnerUrl, String tokenHeader, String tokenValue, JsonMapper jsonMapper) {
        this.partnerUrl = partnerUrl;
        this.httpClient = createOkHttpClient(httpClientPool, tokenHeader, tokenValue);
        this.jsonMapper = jsonMapper;
    }

    @Override
    public <E, S> RequestResult<E, S> postJson(String path, Object data, Class<S> responseClass, Function<Response, E> errorMapper) {
        final String json;
        // A serialization failure returns an exception result before any request is made.
        try {
            json = jsonMapper.writeValueAsString(data);
        } catch (JacksonException e) {
            return RequestResult.fromException(new ConnectionInfrastructureException(e));
        }
        return executeRequest(path, new Request.Builder()
            .post(RequestBody.create(
                json,
                MediaType.get("application/json")
            )), errorMapper, (response) -> {
            // A Void response class means the body is ignored and the success value is null.
            if (responseClass == Void.class) {
                return null;
            }
            try {
                final var body = response.body().string();
                // An empty or whitespace-only body also yields null rather than a parse error.
                if (body.isBlank()) {
                    return null;
                } else {
                    return jsonMapper.readValue(body, responseClass);
                }
            } catch (IOException e) {
                // Read or parse failures are rethrown as the unchecked infrastructure exception.
                throw new ConnectionInfrastructureException(e);
            }
        });
    }

    @Override
    public <E, S> RequestResult<E, S> getJson(String path, Class<S> responseClass, Function<Response, E> errorMapper) {
        return executeRequest(path, new Request.Builder()
            .get(), errorMapper, (response) -> {
            try {
                // Unlike postJson, neither Void nor a blank body is special-cased; the body always
                // goes to the parser.
                return jsonMapper.readValue(response.body().string(), responseClass);
            } catch (IOException e) {
                throw new ConnectionInfrastructureException(e);
            }
        });
    }

    @Override
    public <E, S> RequestResult<E, S> postMultipart(String path, InputStream binaryPart, String binaryPartName, Map<String, String> textParts, Function<Response, E> errorMapper, Function<Response, S> successMapper) {
        // Streams the binary part instead of buffering it. The stream is closed once written, so
        // this body can be written only once.
        var binaryBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (binaryPart) {
                    sink.writeAll(Okio.source(binaryPart));
                }
            }
        };
        // The binary part uses its name also as its file name; text parts follow in the map's
        // iteration order.
        var multipartBuilder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(binaryPartName, binaryPartName, binaryBody);

        for (var entry : textParts.entrySet()) {
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        return executeRequest(path, new Request.Builder()
                .post(multipartBuilder.build()),
            errorMapper, successMapper);
    }

    /**
     * Joins by plain concatenation with no slash handling, e.g. base "b" and path "/ping" give
     * "b/ping".
     */
    private URI createUri(String path) {
        return URI.create(partnerUrl + path);
    }

    @NotNull
    private static OkHttpClient createOkHttpClient(OkHttpClient httpClientPool, String tokenHeader, String tokenValue) {
        // Redirect responses reach the mappers as they are instead of being followed.
        return httpClientPool.newBuilder()
            .addInterceptor(
                DefaultTokenHeaderInterceptor.of(tokenHeader, tokenValue)
            )
            .followRedirects(false)
            .build();
    }

    @Override
    public <E, S> RequestResult<E, S> executeRequest(String endpoint, Request.Builder requestBuilder, Function<Response, E> errorMapper, Function<Response, S> successMapper) {
        // A null timeout keeps the client's configured read timeout.
        return executeRequest(endpoint, requestBuilder, null, errorMapper, successMapper);
    }

    @Override
    public <E, S> RequestResult<E, S> executeRequest(String endpoint, Request.Builder requestBuilder, Duration readTimeout, Function<Response, E> errorMapper, Function<Response, S> successMapper) {
        OkHttpClient httpClient = this.httpClient;
        // A per-call timeout derives a short-lived client from this one. newBuilder shares its
        // connection pool and interceptors, so the token header still applies.
        if (readTimeout != null) {
            httpClient = this.httpClient.newBuilder()
                .readTimeout(readTimeout)
                .build();
        }
        Request request;
        try {
            request = requestBuilder.url(
                createUri(endpoint).toURL()
            ).build();
        } catch (MalformedURLException | IllegalArgumentException e) {
            return RequestResult.fromException(new ConnectionInfrastructureException(e));
        }
        // try-with-resources closes the response after the mappers have run, so mappers must read
        // the body here and must not keep the Response.
        try (final var response = httpClient.newCall(request).execute()) {
            return RequestResult.fromResponse(response, errorMapper, successMapper);
        } catch (IOException e) {
            // Network failures and timeouts become an exception result, never a thrown exception.
            return RequestResult.fromException(new ConnectionInfrastructureException(e));
        }
    }

}
