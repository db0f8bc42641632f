/*
 * Tests the release of access descriptors between connected servers. A
 * UserReleasableAccessDescriptorsCreated event makes this server send, to the partner that
 * delivered an item, the descriptors of items with a recorded origin. Failed sends are retried on
 * later sendAllPending calls until they fail for good. Separately, a partner's report of its
 * pending descriptors is checked for format and for a matching forward before it is stored.
 * Connections made by a test are deleted at its end, except those to unreachable hosts.
 */
package com.dravanix.trust_networks;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.PartnerServerConnectors;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.delivery.application.DeliveryShareService;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryFileDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.IsForwardedToRecipient;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionState;
import com.dravanix.trust_networks.domain.e2ee_access.application.AbortPendingReleasesForResetSender;
import com.dravanix.trust_networks.domain.e2ee_access.application.ListPendingReleaseRefsService;
import com.dravanix.trust_networks.domain.e2ee_access.application.SendReleasableAccessDescriptors;
import com.dravanix.user.domain.user.infrastructure.IPendingAccessDescriptorProvider;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.AccessibleOriginRepository;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.ReleasableAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.RemotePendingAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;
import com.dravanix.user.domain.user.model.UserReleasableAccessDescriptorsCreated;
import com.dravanix.user.domain.user.model.UserReleasableAccessDescriptorsCreated.AccessDescriptor;

import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;

/**
 * Access release between servers: the partner whose delivery reached a user here is told of the
 * user's releasable descriptors; a partner reports its pending ones to this server.
 */
class AccessReleaseTest extends IntegrationTest {

    /**
     * Has the form of a SHA-512 hex digest: a scheme prefix followed by 128 hex characters. The
     * tests use it where a well-formed key hash is needed and the plain string "hash" where a
     * malformed one is wanted.
     */
    private static final String HASH = "{SHA-512}" + "ab".repeat(64);
    /**
     * Endpoint on which a partner, authenticated by token, reports its pending descriptors.
     */
    private static final String RECEIVE_PENDING = "/api/trustnetworks/v1/release/receive-pending";

    @Autowired AccessibleOriginRepository origins;
    @Autowired ReleasableAccessDescriptorRepository releasables;
    @Autowired DomainEventPublisher events;
    @Autowired SendReleasableAccessDescriptors send;
    @Autowired AbortPendingReleasesForResetSender abort;
    @Autowired IPendingAccessDescriptorProvider pendingProvider;
    @Autowired ListPendingReleaseRefsService pendingReleaseRefs;
    @Autowired DeliveryShareService shares;
    @Autowired DeliveryFileDataPort files;
    @Autowired IsForwardedToRecipient forwarded;
    @Autowired RemotePendingAccessDescriptorRepository remotePending;

    /** An established connection to an unreachable partner; answers its connection user. */
    private UUID partner(String ownToken) {
        // The .invalid top-level domain never resolves, so nothing answers at this URL. The first
        // eight token characters keep each URL distinct.
        var id = connect("https://" + ownToken.substring(0, 8) + ".invalid", ownToken);
        partnerToken(id, token());
        // establish(id) is called directly because no partner will answer a handshake.
        return establish(id).getConnectionUserId();
    }

    @Test
    void releasableDescriptorsAreSentAtOnceRetriedHourlyAndFailForGoodOnTheThirdTry() throws InterruptedException {
        // sender is the connection user of the unreachable partner. All three descriptors in the
        // event name it as the server they came from.
        var sender = partner(token());
        var first = UUID.randomUUID();
        var second = UUID.randomUUID();
        var withoutOrigin = UUID.randomUUID();
        origins.add(first, UUID.randomUUID());
        origins.add(second, UUID.randomUUID());
        // Only first and second get an origin, so withoutOrigin tests the path where a descriptor
        // is dropped.
        events.publish(new UserReleasableAccessDescriptorsCreated(UUID.randomUUID(), UniformPreciseTime.now(),
                UUID.randomUUID(), "bob@b.example", "key", "hash", List.of(new AccessDescriptor(first, sender),
                new AccessDescriptor(second, sender), new AccessDescriptor(withoutOrigin, sender))));

        // the partner is unreachable: both stored descriptors fail once, the one without origin is not stored
        var ids = List.of(first, second, withoutOrigin);
        List<ReleasableAccessDescriptor> rows = List.of();
        // Polls up to 100 times at 100 ms each, about 10 s in total. It stops once both stored
        // rows exist and each has at least one attempt, because sending follows the event without
        // blocking the test.
        for (int i = 0; i < 100 && (rows.size() < 2 || rows.stream().anyMatch(r -> r.getAttempts() == 0)); i++) {
            Thread.sleep(100);
            rows = releasables.findByStatusInAndAccessibleUuidIn(EnumSet.allOf(ReleasableAccessDescriptorStatus.class), ids);
        }
        // Both rows are expected as (FAILED, 1). The descriptor without an origin would show up
        // here as an extra row.
        assertThat(rows).extracting(ReleasableAccessDescriptor::getStatus, ReleasableAccessDescriptor::getAttempts)
                .containsOnly(org.assertj.core.groups.Tuple.tuple(ReleasableAccessDescriptorStatus.FAILED, 1));

        // not yet an hour old: no retry
        send.sendAllPending(UniformPreciseTime.now());
        assertThat(releasables.findByStatusInAndAccessibleUuidIn(EnumSet.of(ReleasableAccessDescriptorStatus.FAILED), ids))
                .extracting(ReleasableAccessDescriptor::getAttempts).containsOnly(1);
        // Moving the clock 2 h and then 4 h ahead passes the hourly spacing each time. These add
        // attempts two and three, after which every row is FAILED_PERMANENTLY.
        send.sendAllPending(UniformPreciseTime.from(UniformPreciseTime.now().getTime().plus(Duration.ofHours(2))));
        send.sendAllPending(UniformPreciseTime.from(UniformPreciseTime.now().getTime().plus(Duration.ofHours(4))));
        assertThat(releasables.findByStatusInAndAccessibleUuidIn(EnumSet.allOf(ReleasableAccessDescriptorStatus.class), ids))
                .extracting(ReleasableAccessDescriptor::getStatus).containsOnly(ReleasableAccessDescriptorStatus.FAILED_PERMANENTLY);
    }

    @Test
    void theReleaseOfAForwardedFileIsStoredOnItsSenderAsRemotePending() throws Exception {
        // the test server is both partners, over its two TLS connectors: it forwards a file to bob
        // through connection a, and its copy comes from the partner of connection b
        var tokenA = token();
        var tokenB = token();
        // Connection a points at connector 0 and b at connector 1. Each is given the other's own
        // token as its partner token, so the two sides can authenticate to each other.
        var a = connect(PartnerServerConnectors.url(0), tokenA);
        partnerToken(a, tokenB);
        var b = connect(PartnerServerConnectors.url(1), tokenB);
        partnerToken(b, tokenA);
        // Waits up to 50 × 200 ms = 10 s until both connection rows are ESTABLISHED.
        for (int i = 0; i < 50 && Stream.of(a, b).map(id -> connections.findByConnectionId(id).orElseThrow())
                .anyMatch(c -> c.getConnectionState() != ConnectionState.ESTABLISHED); i++) {
            Thread.sleep(200);
        }
        var bob = "bob@" + a.toString().substring(0, 8) + ".com";
        as(ADMIN).post().uri("/api/trustnetworks/v1/connections/" + a + "/forward-email-domain-name")
                .contentType(MediaType.APPLICATION_JSON).body(Map.of("forwardEmailDomainName", bob.substring(4)))
                .exchange().expectStatus().isOk();
        // Bob is the only recipient, and his domain is routed to a, so the share's file is
        // forwarded over a. The loop waits up to 10 s for that forward to be recorded.
        var share = shares.registerShare("alice@a.example", "Report", "Hello", List.of(bob), Map.of("a.txt", "hello".getBytes()));
        var file = UUID.fromString(files.findFiles(share.id()).getFirst().getUuid());
        for (int i = 0; i < 100 && !forwarded.isForwardedToRecipient(file, bob, null); i++) {
            Thread.sleep(100);
        }

        var copy = UUID.randomUUID();
        // A new accessible id for bob's copy on the receiving side, with the forwarded file as its
        // origin.
        origins.add(copy, file);
        // The sender named in the event is b's connection user, so the release goes back to this
        // server through b. Here it has to match the earlier forward to bob and be stored as
        // remote pending.
        events.publish(new UserReleasableAccessDescriptorsCreated(UUID.randomUUID(), UniformPreciseTime.now(),
                UUID.randomUUID(), bob, "key", HASH, List.of(new AccessDescriptor(copy,
                connections.findByConnectionId(b).orElseThrow().getConnectionUserId()))));
        await(() -> remotePending.findByOriginalAccessibleUuidAndOwningUserEmail(file, bob).isPresent());
        // Both connections point at this server's own connectors, so both are removed so that
        // later tests do not meet them.
        as(ADMIN).delete().uri("/api/trustnetworks/v1/connections/" + a).exchange().expectStatus().isNoContent();
        as(ADMIN).delete().uri("/api/trustnetworks/v1/connections/" + b).exchange().expectStatus().isNoContent();
    }

    @Test
    void pendingReportsOfAPartnerAreCheckedBeforeTheyAreStored() {
        var ownToken = token();
        partner(ownToken);
        // The same descriptor appears twice in the first report, which is refused with 403 because
        // there is no matching forward.
        var descriptor = Map.of("accessibleUuid", UUID.randomUUID(), "originalAccessibleUuid", UUID.randomUUID());

        // an accessible that was never forwarded to that recipient through this partner
        report(ownToken, Map.of("owningUserEmail", "bob@example.com", "publicKey", "key", "publicKeyHash", HASH,
                "accessDescriptors", List.of(descriptor, descriptor))).expectStatus().isForbidden();
        // An empty descriptor list is refused as malformed.
        report(ownToken, Map.of("owningUserEmail", "bob@example.com", "publicKey", "key", "publicKeyHash", HASH,
                "accessDescriptors", List.of())).expectStatus().isBadRequest();
        // A missing publicKey together with a hash that lacks the digest form is refused with 400.
        report(ownToken, Map.of("owningUserEmail", "bob@example.com", "publicKeyHash", "hash",
                "accessDescriptors", List.of(descriptor))).expectStatus().isBadRequest();
        // A descriptor whose accessibleUuid is not a UUID fails parsing and is refused with 400.
        report(ownToken, Map.of("owningUserEmail", "bob@example.com", "publicKeyHash", HASH,
                "accessDescriptors", List.of(Map.of("accessibleUuid", "not-a-uuid")))).expectStatus().isBadRequest();
        // A token that belongs to no connection is refused with 401 before the empty body is
        // looked at.
        report(token(), Map.of()).expectStatus().isUnauthorized();
    }

    private RestTestClient.ResponseSpec report(String token, Map<String, Object> body) {
        // client() sends without the as() user, so the X-API-Token header is the only credential.
        return client().post().uri(RECEIVE_PENDING).header("X-API-Token", token).contentType(MediaType.APPLICATION_JSON)
                .body(body).exchange();
    }

    @Test
    void servicesOfferedToTheProgram() {
        var accessible = UUID.randomUUID();
        origins.add(accessible, UUID.randomUUID());
        // The pending release of the accessible is aborted. The next line checks that its origin
        // link is gone as well.
        assertThat(abort.abort(List.of(accessible))).isEqualTo(new AbortPendingReleasesForResetSender.AbortResult(0, 1));
        assertThat(origins.getOriginalAccessibleProxyUuid(accessible)).isEmpty();
        // the pending rows of a releaser count only once the item here carries an access key
        assertThat(pendingProvider.findPendingWithEMailForUser(userWithUuid(UUID.randomUUID().toString()))).isEmpty();
        // A user id that is not a UUID yields an empty result rather than an error.
        assertThat(pendingProvider.findPendingForUser(userWithUuid("not-a-uuid"))).isEmpty();
        assertThat(pendingReleaseRefs.listReleasableByOriginator("nobody@example.com")).isEmpty();
    }
}
