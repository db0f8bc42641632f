/*
 * Integration tests for the mail log. A gateway account posts one delivery per message, with a
 * result per recipient, and admins page, filter, export as CSV and aggregate the entries. Each
 * delivery gets a unique trace id, and the first test uses a unique sender, so searches by sender
 * count only that test's rows even when other entries exist. processed() reads the processed count
 * from the one-day aggregate, so the first test can compare it before and after posting. The
 * second test lists requests answered with 400 or, for an admin posting, 403.
 */
package com.dravanix.secumails;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MailLogTest extends SecumailsTest {

    static final String LOG = "/api/2/iee/mail-log";
    static final String GATEWAY = "mailgateway@example.com";

    /**
     * Builds one delivery; recipients is the raw comma-joined list of recipient objects, such as
     * DELIVERED and FAILED.
     */
    static String delivery(String sender, String subject, String recipients) {
        return """
            {"sender":"%s","subject":"%s","traceId":"trace-%s","recipients":[%s]}
            """.formatted(sender, subject, unique(), recipients);
    }

    /**
     * FAILED carries an errorState, which the answer returns as errorMessage; DELIVERED has none.
     */
    static final String DELIVERED = "{\"recipient\":\"bob@example.net\",\"status\":\"DELIVERED\",\"encryptionMethod\":\"TLS\"}";
    static final String FAILED = "{\"recipient\":\"carol@example.net\",\"status\":\"FAILED\",\"encryptionMethod\":\"SMIME\",\"errorState\":\"550\"}";

    /**
     * Reads kpi.processed.value from the one-day aggregate as a double, whatever number type the
     * JSON holds.
     */
    double processed() {
        Map<?, ?> kpi = (Map<?, ?>) send(ADMIN, "GET", LOG + "/aggregate?days=1", null).returnResult(Map.class).getResponseBody().get("kpi");
        return ((Number) ((Map<?, ?>) kpi.get("processed")).get("value")).doubleValue();
    }

    @Test
    void gatewayRecordsDeliveriesThatAdminsListExportAndAggregate() {
        String sender = "s" + unique() + "@example.org";
        double before = processed();
        // Two recipients give two entries, and with the second delivery there are three for this
        // sender.
        send(GATEWAY, "POST", LOG, delivery(sender, "Report", DELIVERED + "," + FAILED)).expectStatus().isCreated()
            .expectBody().jsonPath("$.length()").isEqualTo(2).jsonPath("$[1].errorMessage").isEqualTo("550");
        send(GATEWAY, "POST", LOG, delivery(sender, "=1+1", DELIVERED)).expectStatus().isCreated();

        // The upper-cased sender still matches all three entries, so search ignores case. size=2
        // pages the result while totalElements counts all three, and FAILED comes first in
        // descending status order.
        send(ADMIN, "GET", LOG + "?search=" + sender.toUpperCase() + "&sortBy=STATUS&sortDirection=DESC&size=2", null)
            .expectStatus().isOk().expectBody()
            .jsonPath("$.totalElements").isEqualTo(3)
            .jsonPath("$.content[0].status").isEqualTo("FAILED");
        // The two TLS deliveries remain after filtering by DELIVERED and TLS.
        send(ADMIN, "GET", LOG + "?search=" + sender + "&status=DELIVERED&encryptionMethod=TLS&days=1", null)
            .expectStatus().isOk().expectBody().jsonPath("$.totalElements").isEqualTo(2);

        var export = send(ADMIN, "GET", LOG + "/export?days=1&search=" + sender, null);
        // The export file name carries a date in the form yyyy-MM-dd.
        export.expectStatus().isOk().expectHeader().valueMatches("Content-Disposition", ".*iee-protokoll-\\d{4}-\\d{2}-\\d{2}\\.csv.*");
        String csv = new String(export.returnResult().getResponseBodyContent(), StandardCharsets.UTF_8);
        // The CSV starts with a byte-order mark and a CRLF-terminated header, and the subject =1+1
        // is written with a leading apostrophe.
        assertThat(csv).startsWith("\uFEFFtimestamp,messageId,sender,recipient,subject,encryptionMethod,status\r\n")
            .contains(",'=1+1,TLS,DELIVERED\r\n").contains(",Report,SMIME,FAILED\r\n");
        // The check is at least three rather than exactly three, since other tests post entries
        // too.
        assertThat(processed() - before).isGreaterThanOrEqualTo(3);
    }

    @Test
    void callerMistakesAnswer400OrTheRoleRefusal() {
        String failedWithoutReason = "{\"recipient\":\"bob@example.net\",\"status\":\"FAILED\",\"encryptionMethod\":\"TLS\"}";
        String deliveredWithReason = "{\"recipient\":\"bob@example.net\",\"status\":\"DELIVERED\",\"encryptionMethod\":\"TLS\",\"errorState\":\"x\"}";
        // A FAILED result needs an errorState and a DELIVERED one must not have one; a sender that
        // is not an e-mail address is refused too.
        send(GATEWAY, "POST", LOG, delivery("a@example.org", "S", failedWithoutReason)).expectStatus().isBadRequest();
        send(GATEWAY, "POST", LOG, delivery("a@example.org", "S", deliveredWithReason)).expectStatus().isBadRequest();
        send(GATEWAY, "POST", LOG, delivery("not-an-address", "S", DELIVERED)).expectStatus().isBadRequest();
        // Posting is for the gateway only; an admin gets 403.
        send(ADMIN, "POST", LOG, delivery("a@example.org", "S", DELIVERED)).expectStatus().isForbidden();
        // Page sizes 0 and 201, an unknown sort key, 91 days, an empty search, an export without
        // parameters and zero aggregate days all give 400.
        for (String query : new String[] {"?size=0", "?size=201", "?sortBy=NAME", "?days=91", "?search=", "/export", "/aggregate?days=0"}) {
            send(ADMIN, "GET", LOG + query, null).expectStatus().isBadRequest();
        }
    }
}
