/*
 * Tests peer events between two connected servers, where the test server plays both sides over its
 * two TLS connectors. Events published for a partner's connection user are stored as outbound
 * rows. A scheduled job sends or skips those rows, and a second job applies the received events to
 * local deliveries. The second test posts batches straight to the partner endpoint and checks the
 * batch size limit, format checks and token checks. Outbound row statuses are read with plain SQL.
 */
package com.dravanix.trust_networks;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.PartnerServerConnectors;
import com.dravanix.ScheduledJobs;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.delivery.application.DeliveryForwardingService;
import com.dravanix.secumails.domain.delivery.application.DeliveryShareService;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryJpaRepository;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;
import com.dravanix.trust_networks.peer_event.PeerEventPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/** Peer events between two connected servers: the test server is both, over its two TLS connectors. */
class PeerEventTest extends IntegrationTest {

    private static final String CONNECTIONS = "/api/trustnetworks/v1/connections";
    private static final String EVENTS = "/api/trustnetworks/v1/peer-events";

    @Autowired PeerEventPublisher publisher;
    @Autowired ScheduledJobs jobs;
    @Autowired DeliveryShareService shares;
    @Autowired DeliveryForwardingService forwarding;
    @Autowired DeliveryJpaRepository deliveries;

    @Test
    void eventsRecordedForAPartnerAreRelayedFilteredAndApplied() throws Exception {
        var tokenA = token();
        var tokenB = token();
        var a = connect(PartnerServerConnectors.url(0), tokenA);
        var b = connect(PartnerServerConnectors.url(1), tokenB);
        partnerToken(a, tokenB).expectStatus().isOk();
        partnerToken(b, tokenA).expectStatus().isOk();
        // Recorded partner capabilities show that the connection handshake has finished. The loop
        // waits up to 50 × 200 ms = 10 s for them.
        for (int i = 0; i < 50 && connections.findByConnectionId(a).orElseThrow().getPartnerCapabilities() == null; i++) {
            Thread.sleep(200);
        }
        // Events published for this user are meant for the partner of connection a.
        var userA = connections.findByConnectionId(a).orElseThrow().getConnectionUserId();

        // a delivery forwarded over a connection, which the partner answered with its own delivery
        var domain = a.toString().substring(0, 8) + ".example";
        var share = shares.registerShare("alice@a.example", "Report", "Hello", List.of("bob@" + domain), Map.of());
        // The local delivery id goes to bob over a connection. The random remote id is recorded as
        // the partner's own delivery for it.
        var local = forwarding.createOverConnection(share.id(), "bob@" + domain);
        var remote = UUID.randomUUID();
        forwarding.recordPartnerAnswer(local, remote);

        var now = UniformPreciseTime.now();
        publisher.publishEvent(userA, now, new PeerEventPayload.DeliveryDownloaded(share.id(), remote, local,
                UUID.randomUUID(), "bob@b.example", "https://b.example"));
        // Receipt is expected to mark the local delivery as recipient not notified.
        publisher.publishEvent(userA, now, new PeerEventPayload.RecipientNotNotified(remote, null));
        // a delivery the partner does not own is refused on receipt
        publisher.publishEvent(userA, now, new PeerEventPayload.DeliveryConsumed(share.id(), remote,
                UUID.randomUUID(), UUID.randomUUID(), "bob@b.example", "https://b.example"));
        // withdrawal events are off, so the partner does not take them
        publisher.publishEvent(userA, now, new PeerEventPayload.DeliveryWithdrawn(share.id(), "https://a.example"));
        // no partner: nothing is recorded
        publisher.publishEvent(UUID.randomUUID(), now, new PeerEventPayload.RecipientNotNotified(remote, null));

        jobs.distributePeerOutboundEvents();
        // Five publishes leave four rows. The three delivery events are SENT, the refused one
        // included, since it is refused only on receipt. The withdrawal is SKIPPED.
        assertThat(statuses(userA)).containsExactlyInAnyOrder("SENT", "SENT", "SENT", "SKIPPED");
        jobs.processPeerInboundEvents();
        var delivery = deliveries.findByUuid(local.toString()).orElseThrow();
        // the receiver takes the time of receipt: the sender's time is not kept
        assertThat(delivery.getDownloaded()).isGreaterThanOrEqualTo(now.toEpochMilli());
        assertThat(delivery.isRecipientNotNotified()).isTrue();
        // The consumed event named a delivery the partner does not own, so nothing was applied.
        assertThat(delivery.getConsumed()).isNull();

        // withdrawing the share records a withdrawal for the partner its recipient's domain is routed to
        as(ADMIN).post().uri(CONNECTIONS + "/" + a + "/forward-email-domain-name").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("forwardEmailDomainName", domain)).exchange().expectStatus().isOk();
        shares.deleteShare(share.id());
        // The new withdrawal row stays PENDING because the distribution job has not run again.
        assertThat(statuses(userA)).containsExactlyInAnyOrder("SENT", "SENT", "SENT", "SKIPPED", "PENDING");
        as(ADMIN).delete().uri(CONNECTIONS + "/" + a).exchange().expectStatus().isNoContent();
        as(ADMIN).delete().uri(CONNECTIONS + "/" + b).exchange().expectStatus().isNoContent();
    }

    @Test
    void aPartnerBatchIsCutAt128AndMalformedOrAnonymousBatchesAreRefused() {
        var token = token();
        // An .invalid host, so the connection is established directly by establish(id).
        var id = connect("https://" + token.substring(0, 10) + ".invalid", token);
        partnerToken(id, token()).expectStatus().isOk();
        establish(id);

        var events = new ArrayList<Map<String, Object>>();
        // 130 well-formed events, two more than the limit.
        IntStream.range(0, 130).forEach(i -> events.add(Map.of("eventId", UUID.randomUUID(), "when", 1,
                "type", "RECIPIENT_NOT_NOTIFIED", "payload", Map.of("deliveryUuid", UUID.randomUUID()))));
        client().post().uri(EVENTS).header("X-API-Token", token).contentType(MediaType.APPLICATION_JSON).body(events)
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.processedCount").isEqualTo(128);
        client().post().uri(EVENTS).header("X-API-Token", token).contentType(MediaType.APPLICATION_JSON)
                .body(List.of(Map.of("eventId", UUID.randomUUID(), "when", 1))).exchange().expectStatus().isBadRequest();
        // Without an X-API-Token header, even an empty batch is refused.
        client().post().uri(EVENTS).contentType(MediaType.APPLICATION_JSON).body(List.of()).exchange()
                .expectStatus().isUnauthorized();
    }

    private List<String> statuses(UUID systemUser) {
        // The UUID column is compared through HEX(), so the id is passed without dashes in upper
        // case: "1a2b-..." becomes "1A2B...".
        return jdbc.queryForList("SELECT STATUS FROM TRUSTNETWORKS_PEER_OUTBOUND_EVENT WHERE HEX(SYSTEM_USER_UUID) = ?",
                String.class, systemUser.toString().replace("-", "").toUpperCase());
    }
}
