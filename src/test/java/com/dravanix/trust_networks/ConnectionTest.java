/*
 * Tests connection mode between two servers through the REST API. The paired tests use both TLS
 * connectors of the test server as the two sides. They exchange partner tokens until both sides
 * are established, add and remove a forwarding domain, and check that deleting one side marks the
 * other. Other tests use unreachable .invalid partners to check token checks on partner endpoints,
 * input validation, domain conflicts and the sign-up groups setting. Each test deletes the
 * connections it creates.
 */
package com.dravanix.trust_networks;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.PartnerServerConnectors;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;

/**
 * Connection mode between two servers: the test server is both, over its two TLS connectors.
 */
class ConnectionTest extends IntegrationTest {

    private static final String CONNECTIONS = "/api/trustnetworks/v1/connections";

    @Test
    void twoServersConnectExchangeDomainsAndOneSideDeletes() {
        String tokenA = token();
        String tokenB = token();
        // Each side is created with its own token. Partner tokens are added afterwards, in a fixed
        // order.
        String a = connect(PartnerServerConnectors.url(0), tokenA).toString();
        String b = connect(PartnerServerConnectors.url(1), tokenB).toString();

        // B has no partner token yet, so A's first try and its test fail
        assertThat(addPartnerToken(a, tokenB)).containsEntry("status", "ReadyToTestConnection");
        // The test call fails because B does not yet know A's token.
        as(ADMIN).post().uri(CONNECTIONS + "/" + a + "/test").exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo("connection.test.not.successful");
        // B's try pings A with A's token: B is established, and A establishes itself on that first valid token
        assertThat(addPartnerToken(b, tokenA)).containsEntry("status", "EstablishedConnection");
        // A reaches established on its own once B pings it, so the test polls instead of asserting
        // at once.
        await(() -> "EstablishedConnection".equals(statusOf(a)));

        // The domain comes from a's id: an id beginning "1a2b3c4d" gives "1a2b3c4d.example". The
        // answer lists it first.
        as(ADMIN).post().uri(CONNECTIONS + "/" + a + "/forward-email-domain-name").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("forwardEmailDomainName", a.substring(0, 8) + ".example")).exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.forwardEmailDomainNames[0]").isEqualTo(a.substring(0, 8) + ".example");
        // Removing the only name leaves an empty list.
        as(ADMIN).method(HttpMethod.DELETE).uri(CONNECTIONS + "/" + a + "/forward-email-domain-name")
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("forwardEmailDomainName", a.substring(0, 8) + ".example"))
            .exchange().expectStatus().isOk().expectBody().jsonPath("$.forwardEmailDomainNames").isEmpty();

        as(ADMIN).delete().uri(CONNECTIONS + "/" + a).exchange().expectStatus().isNoContent();
        // statusOf gives null for a connection that no longer exists, so A's row is gone after its
        // own deletion.
        assertThat(statusOf(a)).isNull();
        // B stays listed but is marked as deleted by its partner, and is then deleted by hand.
        assertThat(statusOf(b)).isEqualTo("PartnerDeletedConnection");
        as(ADMIN).delete().uri(CONNECTIONS + "/" + b).exchange().expectStatus().isNoContent();
    }

    @Test
    void partnerEndpointsAnswerOnlyAValidToken() {
        String token = token();
        // The host is the token's first ten characters in lower case under .invalid, so nothing is
        // reachable there.
        String id = connect("https://" + token.substring(0, 10).toLowerCase() + ".invalid", token).toString();
        // A connection's own token is not accepted until a partner token has been added to it.
        client().get().uri(CONNECTIONS + "/ping").header("X-API-Token", token).exchange().expectStatus().isUnauthorized();
        addPartnerToken(id, token());

        client().get().uri(CONNECTIONS + "/ping").header("X-API-Token", token).exchange().expectStatus().isOk()
            .expectBody(String.class).isEqualTo("Pong!");
        // The capability answer lists the supported versions per feature, and CONNECTION starts
        // with "V1".
        client().get().uri("/api/trustnetworks/v1/capability").header("X-API-Token", token).exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.features.CONNECTION[0]").isEqualTo("V1");
        // A random token matches no connection.
        client().get().uri(CONNECTIONS + "/ping").header("X-API-Token", token()).exchange().expectStatus().isUnauthorized();
        // a connection that is not established may not report a deletion
        client().post().uri(CONNECTIONS + "/partner-connection-deleted").header("X-API-Token", token)
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("partnerToken", token)).exchange().expectStatus().isForbidden();
        as(ADMIN).delete().uri(CONNECTIONS + "/" + id).exchange().expectStatus().isNoContent();
    }

    @Test
    void refusesBadConnectionInput() {
        String url = "https://" + UUID.randomUUID().toString().substring(0, 8) + ".invalid";
        // Plain http is refused as a partner URL, and an empty token cannot be parsed.
        createFails("http://partner.invalid", token(), "partner.url.could.not.be.parsed");
        createFails(url, "", "token.could.not.be.parsed");
        String id = connect(url, token()).toString();
        // A second connection to the same partner URL is refused.
        createFails(url, token(), "connectionAlreadyDefinedForPartnerUrl");
        // A plain user may not create a connection, whatever the input.
        as(USER).post().uri(CONNECTIONS).contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("partnerUrl", url + "x", "ownToken", token())).exchange().expectStatus().isForbidden();
        // Testing an unknown connection id gives 404.
        as(ADMIN).post().uri(CONNECTIONS + "/" + UUID.randomUUID() + "/test").exchange().expectStatus().isNotFound();
        as(ADMIN).delete().uri(CONNECTIONS + "/" + id).exchange().expectStatus().isNoContent();
    }

    @Test
    void refusesForwardEmailDomainNamesThatAreTakenUnknownOrMalformed() {
        String first = connect("https://" + UUID.randomUUID().toString().substring(0, 8) + ".invalid", token()).toString();
        String second = connect("https://" + UUID.randomUUID().toString().substring(0, 8) + ".invalid", token()).toString();
        String domain = first.substring(0, 8) + ".example";
        addDomain(first, domain).expectStatus().isOk();
        // Adding a name the connection already has is a separate error from a name held by another
        // connection.
        addDomain(first, domain).expectStatus().isBadRequest().expectBody().jsonPath("$.error").isEqualTo("forward.email.domain.name.already.set");
        // The conflict names, in its metadata, the connection that holds the domain.
        addDomain(second, domain).expectStatus().isBadRequest().expectBody()
            .jsonPath("$.error").isEqualTo("forwardEmailDomainNameAlreadyExists").jsonPath("$.metadata.connectionId").isEqualTo(first);
        addDomain(second, "not a domain").expectStatus().isBadRequest().expectBody()
            .jsonPath("$.error").isEqualTo("forward.email.domain.name.could.not.be.parsed");
        // A connection cannot remove a name it does not have, even when another connection has it.
        as(ADMIN).method(HttpMethod.DELETE).uri(CONNECTIONS + "/" + second + "/forward-email-domain-name")
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("forwardEmailDomainName", domain)).exchange()
            .expectStatus().isBadRequest().expectBody().jsonPath("$.error").isEqualTo("forward.email.domain.name.not.found");
        as(ADMIN).delete().uri(CONNECTIONS + "/" + first).exchange().expectStatus().isNoContent();
        as(ADMIN).delete().uri(CONNECTIONS + "/" + second).exchange().expectStatus().isNoContent();
    }

    @Test
    void storesTheSignUpGroups() {
        String path = "/api/trustnetworks/v1/configuration/signup-groups";
        // The body is read as an untyped map, so the list is cast unchecked.
        List<Map<String, Object>> groups = (List<Map<String, Object>>) as(ADMIN).get().uri(path).exchange().expectStatus().isOk()
            .expectBody(Map.class).returnResult().getResponseBody().get("signUpGroups");
        // Takes the first listed group, so at least one sign-up group must be listed.
        Object group = groups.getFirst().get("id");
        as(ADMIN).put().uri(path).contentType(MediaType.APPLICATION_JSON).body(Map.of("groupIds", List.of(group)))
            .exchange().expectStatus().isOk().expectBody().jsonPath("$.signUpGroups[?(@.id=='" + group + "')].isDefault").isEqualTo(List.of(true));
        // A body without groupIds is refused.
        as(ADMIN).put().uri(path).contentType(MediaType.APPLICATION_JSON).body(Map.of()).exchange().expectStatus().isBadRequest();
    }

    private void createFails(String partnerUrl, String ownToken, String error) {
        as(ADMIN).post().uri(CONNECTIONS).contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("partnerUrl", partnerUrl, "ownToken", ownToken)).exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo(error);
    }

    private Map<String, Object> addPartnerToken(String id, String partnerToken) {
        // Asserts 200 and returns the body as a map, whose "status" field the tests compare.
        return partnerToken(id, partnerToken).expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
    }

    private RestTestClient.ResponseSpec addDomain(String id, String domain) {
        return as(ADMIN).post().uri(CONNECTIONS + "/" + id + "/forward-email-domain-name").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("forwardEmailDomainName", domain)).exchange();
    }

    private String statusOf(String id) {
        // size=1000 fetches the connections as one page so the wanted id can be found. A missing
        // id yields null.
        List<Map<String, Object>> all = (List<Map<String, Object>>) as(ADMIN).get().uri(CONNECTIONS + "?size=1000").exchange()
            .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody().get("content");
        return all.stream().filter(c -> id.equals(c.get("connectionId"))).map(c -> (String) c.get("status")).findFirst().orElse(null);
    }
}
