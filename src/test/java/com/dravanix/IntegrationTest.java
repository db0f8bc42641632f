package com.dravanix;

import java.util.Map;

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
}
