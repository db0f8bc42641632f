package com.dravanix.trust_networks;

import com.dravanix.IntegrationTest;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.MediaType;

/**
 * Peer mode through the registry, on the test server that is not registered: the admin API, the
 * registry's token chain and the open proof of possession.
 */
class PeerModeTest extends IntegrationTest {

    private static final String DOMAINS = "/api/trustnetworks/v1/registered-email-domains";
    private static final String PEER = "/api/trustnetworks/v1/peer";

    @Autowired
    ConfigurableEnvironment environment;

    @Test
    void registeredEmailDomainsExistOnlyWhileSyncIsOnAndNeedARegistration() {
        as(ADMIN).get().uri(DOMAINS + "/registration-status").exchange().expectStatus().isNotFound();
        environment.getPropertySources().addFirst(new MapPropertySource("sync",
            Map.of("dravanix.releaseFlags.trustNetworks.syncWithRegistry.enabled", "true")));
        try {
            as(ADMIN).get().uri(DOMAINS + "/registration-status").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.status").isEqualTo("NOT_REGISTERED");
            as(ADMIN).get().uri(DOMAINS).exchange().expectStatus().isOk().expectBody().jsonPath("$.domains").isEmpty();
            as(ADMIN).post().uri(DOMAINS).contentType(MediaType.APPLICATION_JSON).body(Map.of("domain", "peer-a.example"))
                .exchange().expectStatus().isEqualTo(503).expectBody().jsonPath("$.error").isEqualTo("PEER_NOT_REGISTERED");
            as(ADMIN).post().uri(DOMAINS + "/verify-dns-challenge").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("domain", "peer-a.example")).exchange().expectStatus().isEqualTo(503);
            as(USER).get().uri(DOMAINS).exchange().expectStatus().isForbidden();
        } finally {
            environment.getPropertySources().remove("sync");
        }
    }

    @Test
    void registryEndpointsNeedARegistryTokenAndVerifyIsOpen() {
        client().post().uri(PEER + "/full-sync").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("lastEventId", 1, "peers", new Object[0], "domains", new Object[0])).exchange().expectStatus().isUnauthorized();
        client().post().uri(PEER + "/notification-event").header("X-Registry-Token", "not.a.token")
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("type", "PEER_OPTED_OUT")).exchange().expectStatus().isUnauthorized();
        client().get().uri(PEER + "/verify?csrId=" + UUID.randomUUID()).exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.csr").isEqualTo("").jsonPath("$.signature").isEqualTo("");
    }

    @Test
    void connectedOrganizationsAreForAdmins() {
        as(ADMIN).get().uri("/api/trustnetworks/v1/connected-organizations").exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.count").isNumber();
        as(USER).get().uri("/api/trustnetworks/v1/connected-organizations").exchange().expectStatus().isForbidden();
    }
}
