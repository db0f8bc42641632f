/*
 * Checks whether a partner server is reachable by sending a GET to its ping endpoint with a
 * bounded read timeout. It expects the exact body Pong!. Every failure, whether an error status,
 * an unexpected body or a transport error, is logged and reported as false.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;

import java.io.IOException;
import java.time.Duration;

import lombok.extern.log4j.Log4j2;

import okhttp3.Request;

import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ConnectionTestingClient {

    public boolean testConnectionToPartner(ConnectorToPartnerServer httpClient) {
        // The default read timeout is five seconds.
        return testConnectionToPartner(httpClient, Duration.ofSeconds(5));
    }

    public boolean testConnectionToPartner(ConnectorToPartnerServer httpClient, Duration timeout) {
        final var result = httpClient.<String, Boolean>executeRequest(
            "/api/trustnetworks/v1/connections/ping",
            new Request.Builder().get(),
            timeout,
            (response) -> {
                // The error mapper logs the status and body; its value is not used by this method.
                try {
                    final var body = response.body().string();
                    log.warn("Connection test to partner failed with status: {} and body: {}", response.code(), body);
                    return body;
                } catch (IOException e) {
                    log.warn("Connection test to partner failed with status: {} and exception: {}", response.code(), e.getMessage());
                    return "";
                }
            },
            (response) -> {
                try {
                    final var body = response.body().string();
                    // Only an exact match counts; e.g. "pong!" or Pong! followed by a newline
                    // returns false.
                    if ("Pong!".equals(body)) {
                        return true;
                    }
                } catch (IOException e) {
                    log.warn("Connection test to partner failed with status: {} and exception: {}", response.code(), e.getMessage());
                }
                return false;
            });
        // Anything other than a successful response with a mapped value returns false.
        if (result.wasSuccessfulWithResponse()) {
            return result.getSuccess();
        } else {
            log.warn("Connection test to partner failed with exception", result.getException());
            return false;
        }
    }

}
