/*
 * OkHttp interceptor that sets one fixed header on every outgoing request, replacing any value
 * already present under that name, and then continues the chain.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor(staticName = "of")
public class DefaultTokenHeaderInterceptor implements Interceptor {

    private final String tokenHeader;
    private final String tokenValue;

    @Override
    public @NotNull Response intercept(@NotNull Chain chain) throws IOException {
        // Requests are immutable, so a modified copy is built and passed on.
        var request = chain.request().newBuilder()
            .header(tokenHeader, tokenValue)
            .build();
        return chain.proceed(request);
    }

}
