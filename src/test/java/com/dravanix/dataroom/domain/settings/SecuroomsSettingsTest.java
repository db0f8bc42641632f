/*
 * REST tests of the dataroom settings endpoint. ADMIN posts a full JSON body with deletion period,
 * trash bin and watermark sections, and a GET reads the stored result back. Every post sends a
 * complete body, so each test sets the state it asserts regardless of earlier tests. One test
 * stores a maximum retention value in ConfigTextStore and removes it in a finally block, so no
 * other test sees the limit.
 */
package com.dravanix.dataroom.domain.settings;

import com.dravanix.IntegrationTest;
import com.dravanix.config.infrastructure.ConfigTextStore;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;

class SecuroomsSettingsTest extends IntegrationTest {

    private static final String SETTINGS = "/api/dataroom/v1/settings";
    /**
     * A config key holding the upper bound for the trash bin retention period.
     */
    private static final String MAX_RETENTION = "config.securooms.trashBinRetentionPeriod.maxValue";

    @Autowired
    ConfigTextStore configTextStore;

    /**
     * Sends the body as JSON, signed in as the given user through the inherited as() helper.
     */
    private RestTestClient.ResponseSpec post(String email, String body) {
        return as(email).post().uri(SETTINGS).contentType(MediaType.APPLICATION_JSON).body(body).exchange();
    }

    @Test
    void storedSettingsAreReadBackBySecuroomsUsers() {
        // With the retention release flag off, the requested 14 days give way to the configured default.
        post(ADMIN, """
            {"deletionPeriod":{"mandatoryDeletionPeriodDays":30},"trashBin":{"enabled":true,"retentionPeriodInDays":14},
             "watermark":{"enabled":true}}""").expectStatus().isOk();

        // The read-back is done as USER, so a user who may not store settings can still read them.
        as(USER).get().uri(SETTINGS).exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.deletionPeriod.mandatoryDeletionPeriodDays").isEqualTo(30)
            .jsonPath("$.trashBin.enabled").isEqualTo(true)
            .jsonPath("$.trashBin.retentionPeriodInDays").isEqualTo(30)
            .jsonPath("$.watermark.enabled").isEqualTo(true);
    }

    @Test
    void aRemovedDeletionPeriodReadsAsUnset() {
        post(ADMIN, """
            {"deletionPeriod":{"mandatoryDeletionPeriodDays":7},"trashBin":{"enabled":false},"watermark":{"enabled":false}}""")
            .expectStatus().isOk();
        // An empty deletionPeriod object clears the 7 days stored by the previous post.
        post(ADMIN, """
            {"deletionPeriod":{},"trashBin":{"enabled":false},"watermark":{"enabled":false}}""")
            .expectStatus().isOk();

        // With the trash bin disabled, no retention period is reported.
        as(ADMIN).get().uri(SETTINGS).exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.deletionPeriod.mandatoryDeletionPeriodDays").doesNotExist()
            .jsonPath("$.trashBin.retentionPeriodInDays").doesNotExist();
    }

    @Test
    void aRetentionPeriodAboveTheMaximumIsNotStored() {
        // Reset to a disabled trash bin so the read-back below shows whether the failing post
        // stored anything.
        post(ADMIN, """
            {"deletionPeriod":{},"trashBin":{"enabled":false},"watermark":{"enabled":false}}""").expectStatus().isOk();
        // The first test reads back 30 days as the default. Enabling the bin without a period
        // therefore exceeds this maximum of 10, and the post fails with a server error.
        configTextStore.storeValue(MAX_RETENTION, 10);
        try {
            post(ADMIN, """
                {"deletionPeriod":{},"trashBin":{"enabled":true},"watermark":{"enabled":false}}""")
                .expectStatus().is5xxServerError();
        } finally {
            configTextStore.removeValue(MAX_RETENTION);
        }

        // The failed post left the bin disabled.
        as(ADMIN).get().uri(SETTINGS).exchange().expectBody().jsonPath("$.trashBin.enabled").isEqualTo(false);
    }

    @Test
    void onlyAdminsStoreAndOnlyValidBodies() {
        var valid = """
            {"deletionPeriod":{},"trashBin":{"enabled":false},"watermark":{"enabled":false}}""";
        // USER is forbidden even with a valid body, so the role check applies before the body is
        // used.
        post(USER, valid).expectStatus().isForbidden();
        // Zero is rejected both as a deletion period and as a retention period.
        post(ADMIN, """
            {"deletionPeriod":{"mandatoryDeletionPeriodDays":0},"trashBin":{"enabled":false},"watermark":{"enabled":false}}""")
            .expectStatus().isBadRequest();
        post(ADMIN, """
            {"deletionPeriod":{},"trashBin":{"enabled":true,"retentionPeriodInDays":0},"watermark":{"enabled":false}}""")
            .expectStatus().isBadRequest();
        // A body without the deletionPeriod and watermark sections is rejected.
        post(ADMIN, "{\"trashBin\":{\"enabled\":false}}").expectStatus().isBadRequest();
        // This account is refused even for reading, unlike USER.
        as("mailgateway@example.com").get().uri(SETTINGS).exchange().expectStatus().isForbidden();
    }
}
