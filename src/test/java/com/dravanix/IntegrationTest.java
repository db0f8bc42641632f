package com.dravanix;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;

/**
 * Base of the tests: one application context against the test database, reached over HTTP as a
 * user would, signed in through the sign-in stand-in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class IntegrationTest {

    protected static final String ADMIN = "admin@example.com";
    protected static final String USER = "user@example.com";
    protected static final String PASSWORD = "change-me";

    @LocalServerPort
    int port;

    protected RestTestClient client() {
        return RestTestClient.bindToServer().baseUrl("http://localhost:" + port).build();
    }

    protected RestTestClient as(String email) {
        return RestTestClient.bindToServer().baseUrl("http://localhost:" + port)
            .defaultHeaders(headers -> headers.setBasicAuth(email, PASSWORD)).build();
    }

    /** Posts a GraphQL document to /graphql as the given user. */
    protected RestTestClient.ResponseSpec graphQl(String email, String query, Map<String, Object> variables) {
        return as(email).post().uri("/graphql").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("query", query, "variables", variables)).exchange();
    }

    /**
     * Subscribes as the given user over /subscriptions (graphql-transport-ws); the messages after the
     * acknowledgement arrive in the queue.
     */
    protected BlockingQueue<String> subscribe(String email, String subscription) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().subprotocols("graphql-transport-ws")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)))
            .buildAsync(URI.create("ws://localhost:" + port + "/subscriptions"), new WebSocket.Listener() {
                @Override
                public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                    messages.add(data.toString());
                    webSocket.request(1);
                    return null;
                }
            }).get(10, TimeUnit.SECONDS);
        socket.sendText("{\"type\":\"connection_init\"}", true).get();
        if (!String.valueOf(messages.poll(10, TimeUnit.SECONDS)).contains("connection_ack")) {
            throw new IllegalStateException("no connection_ack");
        }
        socket.sendText("{\"id\":\"1\",\"type\":\"subscribe\",\"payload\":{\"query\":\"" + subscription + "\"}}", true).get();
        Thread.sleep(500);
        return messages;
    }
}
