package com.dravanix.trust_networks;

import com.dravanix.IntegrationTest;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.stubs.registry.RegistryStandIn;
import com.dravanix.trust_networks.domain.peer.model.PeerExchanged;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;
import tools.jackson.databind.JsonNode;

/**
 * Peer mode through the registry: the test server registers at the registry stand-in, which can't
 * reach it back; the admin API, the registry's token chain and the open proof of possession.
 */
class PeerModeTest extends IntegrationTest {

    private static final String DOMAINS = "/api/trustnetworks/v1/registered-email-domains";
    private static final String PEER = "/api/trustnetworks/v1/peer";

    /**
     * Lets a test add and remove property sources while the application is running.
     */
    @Autowired
    ConfigurableEnvironment environment;

    /**
     * Publishes PeerExchanged events straight into the application context, so the
     * connected-organizations list can be fed without a real exchange with a peer.
     */
    @Autowired
    ApplicationEventPublisher events;

    @Test
    void registeredEmailDomainsExistOnlyWhileSyncIsOnAndTheRegistryReachesTheRegisteredServer() throws Exception {
        // Before the flag is set, the domain API answers 404, so it exists only while sync is on.
        as(ADMIN).get().uri(DOMAINS + "/registration-status").exchange().expectStatus().isNotFound();
        // addFirst gives this source top precedence, so its "true" wins over any other value of
        // the flag. The finally block removes the source again.
        environment.getPropertySources().addFirst(new MapPropertySource("sync",
            Map.of("dravanix.releaseFlags.trustNetworks.syncWithRegistry.enabled", "true")));
        try {
            RegistryStandIn.main(new String[] {"18219", "target/test-classes/registry", "bootstrap-key"});
            as(ADMIN).post().uri(DOMAINS + "/register").exchange().expectStatus().is2xxSuccessful()
                .expectBody().jsonPath("$.status").isEqualTo("REGISTERED");
            as(ADMIN).get().uri(DOMAINS + "/registration-status").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.status").isEqualTo("REGISTERED");
            // not active yet: the registry could not reach this server to hand over its certificate
            as(ADMIN).post().uri(DOMAINS).contentType(MediaType.APPLICATION_JSON).body(Map.of("domain", "peer-a.example"))
                .exchange().expectStatus().isEqualTo(503).expectBody().jsonPath("$.error").isEqualTo("PEER_NOT_REGISTERED");
            // Non-admins are refused the domain list even while sync is on.
            as(USER).get().uri(DOMAINS).exchange().expectStatus().isForbidden();

            // The peer id stored on registration is the audience that the registry tokens below
            // must carry. bin_to_uuid reads it back from its binary column.
            String peerId = jdbc.queryForObject("select bin_to_uuid(PEER_ID) from TRUSTNETWORKS_PEER_IDENTITY_KEY"
                + " where STATUS = 'REGISTERED'", String.class);
            // A second peer that this server knows only through sync messages; its domains are the
            // ones expected in the database.
            UUID other = UUID.randomUUID();
            // Full sync at event 10 stores peer-x and x.example for the other peer.
            registry(peerId, "/full-sync", Map.of("lastEventId", 10, "peers", List.of(Map.of("peerId", other, "url", "https://peer-x.example")),
                "domains", List.of(Map.of("peerId", other, "domain", "x.example")))).expectStatus().isOk();
            // Event 11 adds y.example. Event 12 has a type the server doesn't know, so the call
            // fails with 500 but reports lastSyncEventId 11. The event before the unknown one
            // stays applied.
            registry(peerId, "/event-sync", List.of(Map.of("eventId", 11, "peerId", other, "type", "DOMAIN_ADDED", "data", Map.of("domain", "y.example")),
                Map.of("eventId", 12, "peerId", other, "type", "SOMETHING_NEW", "data", Map.of())))
                .expectStatus().isEqualTo(500).expectBody().jsonPath("$.lastSyncEventId").isEqualTo(11);
            registry(peerId, "/notification-event", Map.of("peerId", peerId, "type", "PEER_ACTIVATED", "data", Map.of()))
                .expectStatus().isBadRequest();
            // A token that is correctly signed but names another peer id as audience is refused
            // with 401. The audience must therefore be this server's own peer id.
            registry(other.toString(), "/full-sync", Map.of("lastEventId", 10, "peers", List.of(), "domains", List.of()))
                .expectStatus().isUnauthorized();
            // Only x.example from the full sync and y.example from event 11 are stored.
            assertThat(jdbc.queryForList("select DOMAIN from TRUSTNETWORKS_PEER_EMAIL_DOMAIN", String.class))
                .containsExactlyInAnyOrder("x.example", "y.example");
        } finally {
            // Runs even when an assertion above fails, so the flag does not stay on for later
            // tests.
            environment.getPropertySources().remove("sync");
        }
    }

    /** Calls a registry endpoint with a registry token for the given audience, signed with the stand-in's root. */
    private RestTestClient.ResponseSpec registry(String audience, String path, Object body) throws Exception {
        var root = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ClassPathResource("registry/root.pem").getInputStream());
        var key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(
            new ClassPathResource("registry/root.key").getContentAsString(StandardCharsets.UTF_8).trim())));
        BigInteger serial = root.getSerialNumber();
        var jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.ES384), new JWTClaimsSet.Builder()
            .subject(new UUID(serial.shiftRight(64).longValue(), serial.longValue()).toString()).audience(audience)
            .expirationTime(Date.from(Instant.now().plusSeconds(300))).build());
        jwt.sign(new ECDSASigner((ECPrivateKey) key));
        // Only the X-Registry-Token header is sent as a credential here; the tests show that a
        // missing or bad token gives 401.
        return client().post().uri(PEER + path).header("X-Registry-Token", jwt.serialize())
            .contentType(MediaType.APPLICATION_JSON).body(body).exchange();
    }

    @Test
    void registryEndpointsNeedARegistryTokenAndVerifyIsOpen() {
        // Without an X-Registry-Token header, even a well-formed full sync is refused with 401.
        client().post().uri(PEER + "/full-sync").contentType(MediaType.APPLICATION_JSON)
            .body(Map.of("lastEventId", 1, "peers", new Object[0], "domains", new Object[0])).exchange().expectStatus().isUnauthorized();
        // A header value that can't be parsed as a signed token is refused the same way.
        client().post().uri(PEER + "/notification-event").header("X-Registry-Token", "not.a.token")
            .contentType(MediaType.APPLICATION_JSON).body(Map.of("type", "PEER_OPTED_OUT")).exchange().expectStatus().isUnauthorized();
        client().get().uri(PEER + "/verify?csrId=" + UUID.randomUUID()).exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.csr").isEqualTo("").jsonPath("$.signature").isEqualTo("");
    }

    @Test
    void connectedOrganizationsListEachExchangedDomainOnceForAdmins() throws Exception {
        // as the forwarding to a peer and the peer's receiving endpoint publish them
        var domain = "x" + UUID.randomUUID().toString().substring(0, 8) + ".example";
        // A fixed instant keeps the expected timestamps exact.
        var at = Instant.parse("2026-01-02T03:04:05Z");
        events.publishEvent(PeerExchanged.sent(domain, "https://peer-x.example", at));
        // Waiting until the sent exchange shows up before publishing the received one keeps the
        // two events in order.
        awaitOrganization(domain, "firstSent");
        // The receive is 60 s earlier (03:03:05) than the send (03:04:05). It must still become
        // firstExchange, so the list keeps the earliest and latest times over both directions.
        events.publishEvent(PeerExchanged.received(domain, "https://peer-x.example", at.minusSeconds(60)));
        // singleElement: both exchanges, with the same domain and peer URL, merge into one
        // organization.
        assertThat(awaitOrganization(domain, "firstReceived")).singleElement().satisfies(o -> {
            assertThat(o.get("firstExchange").asString()).isEqualTo("2026-01-02T03:03:05Z");
            assertThat(o.get("lastExchange").asString()).isEqualTo("2026-01-02T03:04:05Z");
        });
        // Plain users are refused the list.
        as(USER).get().uri("/api/trustnetworks/v1/connected-organizations").exchange().expectStatus().isForbidden();
    }

    /** The listed organizations of the domain, once one of them has the field set. */
    private List<JsonNode> awaitOrganization(String domain, String field) throws InterruptedException {
        // Starts empty. allMatch on an empty list is true, so the loop body runs at least once.
        List<JsonNode> found = List.of();
        // Up to 50 tries, 100 ms apart (about 5 s). The loop stops as soon as any entry for the
        // domain has a non-null value in the field. On timeout it returns what it last saw, and
        // the caller's assertion then fails.
        for (int i = 0; i < 50 && found.stream().allMatch(o -> o.get(field).isNull()); i++) {
            Thread.sleep(100);
            found = as(ADMIN).get().uri("/api/trustnetworks/v1/connected-organizations").exchange().expectStatus().isOk()
                .returnResult(JsonNode.class).getResponseBody().get("organizations").valueStream()
                .filter(o -> o.get("domain").asString().equals(domain)).toList();
        }
        return found;
    }
}
