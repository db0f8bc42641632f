/*
 * Tests trust-network forwarding end to end over HTTP against the shared test context. Each test
 * builds its own partner through partner(): a connection with a random routed domain, set
 * established in the database, whose client signs its calls only with the connection's own token.
 * Inbound tests call the receive-delivery API in the order register, file, segment upload, segment
 * commit, send. Outbound tests register shares locally, watch the forwarding rows and drive
 * retries with explicit times. Random domains and e-mails keep tests from meeting each other's
 * connections, users and rows in the shared database.
 */
package com.dravanix;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.secumails.domain.delivery.application.DeliveryShareService;
import com.dravanix.user.domain.policy.model.RecipientPolicyChecker;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.trust_networks.connection.infrastructure.IsEmailDomainInTrustNetworkInterface;
import com.dravanix.user.domain.user.infrastructure.IPublicKeyExtractor;
import com.dravanix.user.domain.user.infrastructure.IRedistributableE2EDeliveryNotificationChecker;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryFileDataPort;
import com.dravanix.trust_networks.domain.forwarding.application.ForwardingFailedDeliveriesToTrustNetwork;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveries;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksSentDelivery;
import com.dravanix.trust_networks.forwarding.BackfillTrustNetworksForwardedDeliveries;
import com.dravanix.trust_networks.forwarding.GetTrustNetworksDeliveries;
import com.dravanix.trust_networks.forwarding.TrustNetworksDeliveryDto;
import com.dravanix.trust_networks.forwarding.TrustNetworksDeliveryDtoStatus;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;
import org.springframework.util.LinkedMultiValueMap;
import tools.jackson.databind.JsonNode;

class ForwardingDeliveryTest extends IntegrationTest {

    /**
     * Base path of the endpoints a partner server calls to push a delivery into this one; the
     * relative paths below are appended to it.
     */
    private static final String PATH = "/api/trustnetworks/v1/receive-delivery";

    @Autowired DeliveryShareService deliveryShareService;
    @Autowired DeliveryFileDataPort deliveryFileDataPort;
    @Autowired GetTrustNetworksDeliveries trustNetworksDeliveries;
    /**
     * Called with an explicit time, so the back-off schedule is tested without real waiting.
     */
    @Autowired ForwardingFailedDeliveriesToTrustNetwork retry;
    @Autowired IsEmailDomainInTrustNetworkInterface emailDomains;
    @Autowired IRedistributableE2EDeliveryNotificationChecker notificationChecker;
    @Autowired IPublicKeyExtractor publicKeys;
    @Autowired TrustNetworksDeliveries deliveries;
    @Autowired BackfillTrustNetworksForwardedDeliveries backfill;
    @Autowired CreateUserService createUserService;
    /**
     * Holds the recipient policy pattern that aRecipientThePolicyDoesNotAllowStopsTheSend sets and
     * removes.
     */
    @Autowired ConfigTextStore config;

    /** A partner whose connection here is established (the test sets the state), with a routed domain. */
    private RestTestClient partner(String routedDomain) {
        // The token registered as this side's own token for the connection; the returned client
        // sends it in X-API-Token and has no other credentials.
        var ownToken = token();
        // The partner URL contains the routed domain, which lets
        // servicesOfferedToTheProgramAnswerByRoutedDomainAndConnectionUser find this connection
        // again; nothing listens at it.
        var id = connect("https://" + routedDomain, ownToken);
        // The partner's token is random too, since no real partner ever checks it.
        partnerToken(id, token());
        // Mail to addresses at routedDomain is routed to this connection; the outbound tests rely
        // on it to produce forwarding rows.
        as(ADMIN).post().uri("/api/trustnetworks/v1/connections/" + id + "/forward-email-domain-name")
                .contentType(MediaType.APPLICATION_JSON).body(Map.of("forwardEmailDomainName", routedDomain))
                .exchange().expectStatus().is2xxSuccessful();
        // Done last, after the admin calls that configure the connection.
        establish(id);
        // Not built with as(...), so the X-API-Token header is the only thing that identifies the
        // caller.
        return RestTestClient.bindToServer().baseUrl("http://localhost:" + port)
                .defaultHeader("X-API-Token", ownToken).build();
    }

    /**
     * Sends a complete register body; partnerMistakesAreRefused shows that a body missing these
     * fields is refused with 400. The answer's "id" is the share id that the later file and send
     * calls address.
     */
    private JsonNode register(RestTestClient partner, List<String> recipients) {
        return partner.post().uri(PATH + "/register").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("originalUuid", UUID.randomUUID(), "subject", "Report", "body", "Hello",
                        "sender", "alice@a.example", "securityLevel", 1, "recipients", recipients,
                        "messageAccessDescriptors", List.of(), "suppressNotification", false))
                .exchange().expectStatus().isCreated().returnResult(JsonNode.class).getResponseBody();
    }

    @Test
    void partnerRegistersFilesSegmentsAndSendsTheDelivery() {
        // Eight characters of a random UUID make the routed domain unique for each run of the
        // test.
        var partner = partner("p" + UUID.randomUUID().toString().substring(0, 8) + ".example");
        // A fresh address has no account yet, while USER is an existing one, so the share mixes
        // both kinds of recipient.
        var recipient = "bob-" + UUID.randomUUID() + "@b.example";
        var shareId = register(partner, List.of(recipient, USER)).get("id").asString();

        // The file announces one segment; the "uuid" in the answer addresses its segment upload
        // and commit calls.
        var file = partner.post().uri(PATH + "/" + shareId + "/file").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("name", "a.txt", "contentLength", 5, "lastModified", 1, "totalSegments", 1,
                        "originalAccessibleUuid", UUID.randomUUID(), "accessDescriptors", List.of()))
                .exchange().expectStatus().isCreated().returnResult(JsonNode.class).getResponseBody();
        var fileUuid = file.get("uuid").asString();
        var parts = new LinkedMultiValueMap<String, Object>();
        // ByteArrayResource has no filename of its own; giving it one makes the part go as a file
        // part rather than a plain form field.
        parts.add("files", new ByteArrayResource("hello".getBytes()) { public String getFilename() { return "s"; } });
        // Matches the five bytes of "hello".
        parts.add("contentLength", "5");
        partner.post().uri(PATH + "/file/" + fileUuid + "/segment/0").contentType(MediaType.MULTIPART_FORM_DATA)
                .body(parts).exchange().expectStatus().isCreated();
        // Commits segment 0 with hash "h", which is read back from the store further down.
        partner.post().uri(PATH + "/file/" + fileUuid + "/segment/0/commit").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("segment", Map.of("transferHash", "h", "transferLength", 5))).exchange()
                .expectStatus().isOk();
        // Segment 7 was never uploaded and lies past totalSegments 1; its commit is expected to
        // fail with a server error.
        partner.post().uri(PATH + "/file/" + fileUuid + "/segment/7/commit").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("segment", Map.of("transferHash", "h", "transferLength", 5))).exchange()
                .expectStatus().is5xxServerError();

        // Only the new recipient gets a partner-side delivery UUID here; USER is not listed among
        // the sender deliveries.
        var senders = List.of(Map.of("recipientEmail", recipient, "deliveryUuid", UUID.randomUUID()));
        var sent = partner.post().uri(PATH + "/send").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("deliveryShareId", shareId, "suppressNotification", false, "senderDeliveries", senders))
                .exchange().expectStatus().isCreated().returnResult(JsonNode.class).getResponseBody();
        // One recipient delivery for each of the two registered recipients.
        assertThat(sent.get("recipientDeliveries")).hasSize(2);
        var segment = deliveryFileDataPort.findSegment(UUID.fromString(fileUuid), 0);
        assertThat(segment.getTransferHash()).isEqualTo("h");
        assertThat(deliveryFileDataPort.findFiles(UUID.fromString(shareId))).singleElement()
                .satisfies(f -> assertThat(f.getTotalSegments()).isEqualTo(1));

        // a second send of the same share answers with the deliveries already made for those senders
        var again = partner.post().uri(PATH + "/send").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("deliveryShareId", shareId, "suppressNotification", false, "senderDeliveries", senders))
                .exchange().expectStatus().isCreated().returnResult(JsonNode.class).getResponseBody();
        // The single entry is the recipient named in senders; USER, who has no sender delivery, is
        // not in this answer.
        assertThat(again.get("recipientDeliveries")).singleElement()
                .satisfies(d -> assertThat(d.get("recipientEmail").asString()).isEqualTo(recipient));
    }

    @Test
    void aUsersPublicKeyIsItsSecuPassWithItsHash() throws Exception {
        // A partner is needed only for its token, which the public-key endpoint requires.
        var partner = partner("k" + UUID.randomUUID().toString().substring(0, 8) + ".example");
        var email = "key-" + UUID.randomUUID() + "@example.com";
        // Creates the account through the service; getId().getId() unwraps the UUID that the
        // SECUPASS row refers to.
        var user = createUserService.create(CreateUserServiceInput.builder(email, AccountCreationSource.SECUMAIL_RECIPIENT)
                .build()).get().getId().getId();
        // The row is written directly, with bytes() turning each UUID into BINARY(16) form.
        jdbc.update("INSERT INTO SECUPASS (ID, USERUUID, PUBLICKEY) VALUES (?, ?, 'pk')", bytes(UUID.randomUUID()), bytes(user));
        // The expected hash is SHA-512 over the bytes of "pk" as lower-case hex; the endpoint
        // prefixes it with "{SHA-512}".
        var hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest("pk".getBytes()));
        partner.get().uri("/api/trustnetworks/v1/user-information/public-key/" + email).exchange()
                .expectStatus().isOk().expectBody()
                .jsonPath("$.publicKey").isEqualTo("pk")
                .jsonPath("$.publicKeyHash").isEqualTo("{SHA-512}" + hash);
    }

    @Test
    void aRecipientThePolicyDoesNotAllowStopsTheSend() {
        var partner = partner("n" + UUID.randomUUID().toString().substring(0, 8) + ".example");
        // The share is registered before the pattern exists, so only the send has to face the
        // policy.
        var shareId = register(partner, List.of(USER, "eve-" + UUID.randomUUID() + "@blocked.org")).get("id").asString();
        // A regular expression that matches the eve-…@blocked.org recipient.
        config.write(RecipientPolicyChecker.RECIPIENT_PATTERNS.getKey(), ".*@blocked\\.org");
        // The finally clause removes the pattern even if the assertion fails, so later sends in
        // the shared context are not blocked.
        try {
            partner.post().uri(PATH + "/send").contentType(MediaType.APPLICATION_JSON)
                    .body(Map.of("deliveryShareId", shareId, "suppressNotification", false)).exchange()
                    .expectStatus().is5xxServerError();
        } finally {
            config.removeValue(RecipientPolicyChecker.RECIPIENT_PATTERNS.getKey());
        }
        // The same share sends once the pattern is gone, so the refused send left it sendable.
        partner.post().uri(PATH + "/send").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("deliveryShareId", shareId, "suppressNotification", false)).exchange()
                .expectStatus().isCreated();
    }

    @Test
    void partnerMistakesAreRefused() {
        var partner = partner("q" + UUID.randomUUID().toString().substring(0, 8) + ".example");
        // Only two fields are given, which is refused as a bad request.
        partner.post().uri(PATH + "/register").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("originalUuid", UUID.randomUUID(), "subject", "s")).exchange().expectStatus().isBadRequest();
        // a share the partner does not own
        partner.post().uri(PATH + "/" + UUID.randomUUID() + "/file").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("name", "a.txt", "contentLength", 5, "lastModified", 1, "totalSegments", 1,
                        "accessDescriptors", List.of())).exchange().expectStatus().isForbidden();
        // a share without recipients
        partner.post().uri(PATH + "/register").contentType(MediaType.APPLICATION_JSON)
                .body(Map.of("originalUuid", UUID.randomUUID(), "sender", "a@a.example", "recipients", List.of(),
                        "securityLevel", 1, "suppressNotification", false, "messageAccessDescriptors", List.of()))
                .exchange().expectStatus().is5xxServerError();
        // An address without an account answers 404.
        partner.get().uri("/api/trustnetworks/v1/user-information/public-key/nobody@nowhere.example").exchange()
                .expectStatus().isNotFound();
        // An existing account answers 200.
        partner.get().uri("/api/trustnetworks/v1/user-information/public-key/" + USER).exchange()
                .expectStatus().isOk();
        // No X-API-Token header, so the call is refused before the body is looked at.
        client().post().uri(PATH + "/register").contentType(MediaType.APPLICATION_JSON).body(Map.of())
                .exchange().expectStatus().isUnauthorized();
    }

    @Test
    void registeredShareIsForwardedToTheRoutingPartnerAndRetried() throws Exception {
        var domain = "r" + UUID.randomUUID().toString().substring(0, 8) + ".example";
        // Only the routing set up by partner() matters here; the returned client is not used.
        partner(domain);
        // Both recipients are at the routed domain, so this share produces two forwarding rows.
        var routed = deliveryShareService.registerShare("alice@a.example", "Report", "Hello",
                List.of("bob@" + domain, "carol@" + domain), Map.of("a.txt", "hello".getBytes()));
        // Its only recipient is at a domain no connection routes, so it must produce none.
        var unrouted = deliveryShareService.registerShare("alice@a.example", "Report", "Hello",
                List.of("dave@elsewhere.example"), Map.of());

        // the partner is down: each recipient's row fails
        var rows = awaitRows(routed.id(), 2);
        // Nothing answers at the partner URL, so every row ends in FAILED.
        assertThat(rows).extracting(TrustNetworksDeliveryDto::status).containsOnly(TrustNetworksDeliveryDtoStatus.FAILED);
        assertThat(trustNetworksDeliveries.getNotSentByDeliveryShareUuid(unrouted.id())).isEmpty();

        // back-off 5/10/20/40 minutes: the try after 4 minutes is skipped, so after four more the
        // rows still fail; the fifth failure is permanent
        var start = UniformPreciseTime.now().getTime();
        // Each time lies just past the previous try plus the next wait: 6 > 0+5, 17 > 6+10 and 38
        // > 17+20, while 4 < 5 is skipped. That makes four failures in all, counting the first
        // one.
        for (int minutes : new int[] {4, 6, 17, 38}) {
            // Each call gets its own time, measured from start.
            retry.retryFailedDeliveries(UniformPreciseTime.from(start.plus(Duration.ofMinutes(minutes))));
        }
        assertThat(trustNetworksDeliveries.getNotSentByDeliveryShareUuid(routed.id()))
                .extracting(TrustNetworksDeliveryDto::status).containsOnly(TrustNetworksDeliveryDtoStatus.FAILED);
        // 79 > 38+40, so this is the fifth failure, and it is permanent.
        retry.retryFailedDeliveries(UniformPreciseTime.from(start.plus(Duration.ofMinutes(79))));
        assertThat(trustNetworksDeliveries.getNotSentByDeliveryShareUuid(routed.id()))
                .extracting(TrustNetworksDeliveryDto::status).containsOnly(TrustNetworksDeliveryDtoStatus.FAILED_PERMANENTLY);

        assertThat(deliveryShareService.deleteShare(routed.id())).isTrue();
        // Rows disappear asynchronously after the share is deleted, so the test waits for zero
        // instead of checking at once.
        awaitRows(routed.id(), 0);
    }

    @Test
    void backfillLinksASentRowToAForwardedDelivery() throws Exception {
        var domain = "t" + UUID.randomUUID().toString().substring(0, 8) + ".example";
        partner(domain);
        var share = deliveryShareService.registerShare("alice@a.example", "Report", "Hello",
                List.of("bob@" + domain), Map.of());
        // Waits until the row is no longer PENDING, so that it can be found among the failed ones.
        awaitRows(share.id(), 1);
        // The failed rows of other tests are in the same table, so the row is picked out by share
        // id.
        var failed = deliveries.findAllOutstandingFailed().stream()
                .filter(d -> d.getDeliveryShareId().equals(share.id())).findFirst().orElseThrow();
        // Makes the row a sent one with no delivery UUID, which is the case the backfill looks
        // for.
        deliveries.trigger(failed.sent(null));

        // Positive rather than exactly one, because rows left by other tests may qualify too.
        assertThat(backfill.backfillSentDeliveriesWithoutForwardedDelivery()).isPositive();
        // After the backfill the row is a TrustNetworksSentDelivery that carries a delivery UUID.
        assertThat(deliveries.findAllById(List.of(failed.getId()))).singleElement()
                .satisfies(d -> assertThat(((TrustNetworksSentDelivery) d).getDeliveryUuid()).isNotNull());
    }

    @Test
    void servicesOfferedToTheProgramAnswerByRoutedDomainAndConnectionUser() {
        var domain = "s" + UUID.randomUUID().toString().substring(0, 8) + ".example";
        partner(domain);
        // Finds this test's connection by the routed domain inside its partner URL.
        var connectionUser = connections.findAll().stream()
                .filter(c -> c.getPartnerUrl().contains(domain)).findFirst().orElseThrow().getConnectionUserId();
        assertThat(emailDomains.isEmailDomainInTrustNetwork("bob@" + domain)).isTrue();
        assertThat(emailDomains.isEmailDomainInTrustNetwork("bob@elsewhere.example")).isFalse();
        assertThat(emailDomains.getTrustNetworkUrlForEmailDomain("bob@" + domain)).isPresent();
        // The connection's own user needs no notification, while a random user does.
        assertThat(notificationChecker.isNotificationRequired(userWithUuid(connectionUser.toString()))).isFalse();
        assertThat(notificationChecker.isNotificationRequired(userWithUuid(UUID.randomUUID().toString()))).isTrue();
        // No public key is found for this unrouted address.
        assertThat(publicKeys.findPublicKeyByUserEmail("bob@elsewhere.example")).isEmpty();
    }

    /**
     * Polls up to 100 times at 200 ms, about 20 seconds. It returns early once exactly count rows
     * exist and none is PENDING; after the last try only the row count is asserted.
     */
    private List<TrustNetworksDeliveryDto> awaitRows(UUID shareId, int count) throws InterruptedException {
        List<TrustNetworksDeliveryDto> rows = List.of();
        for (int i = 0; i < 100; i++) {
            rows = trustNetworksDeliveries.getNotSentByDeliveryShareUuid(shareId);
            // A PENDING row has a forwarding attempt that has not finished, so a matching count
            // alone is not enough.
            if (rows.size() == count && rows.stream().noneMatch(r -> r.status() == TrustNetworksDeliveryDtoStatus.PENDING)) {
                return rows;
            }
            Thread.sleep(200);
        }
        assertThat(rows).hasSize(count);
        return rows;
    }
}
