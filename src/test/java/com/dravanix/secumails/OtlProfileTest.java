/*
 * Integration tests for the REST endpoints of OTL profiles. A profile has a name, user groups and
 * a list of keyed configurations, one of which can be a RULE_SET of rules joined by combination
 * operators. An admin creates, reads, lists, patches and deletes profiles, and a /config/v1 path
 * serves one profile's configurations. Members fetch their group's configuration with an ETag and
 * If-None-Match, and a caller without a profile gets an empty list. The patch test resends the
 * configurations as read, to check that rule ids survive an update.
 */
package com.dravanix.secumails;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class OtlProfileTest extends SecumailsTest {

    static final String PROFILE = "/api/2/config/otl/profile";

    /**
     * Profile with one automaticForwarding RULE_SET of three rules. thirdOperator sets the last
     * rule's combination operator: OR or AND for valid profiles, XOR for the refused one.
     */
    static String ruleSet(String name, UUID group, String thirdOperator) {
        return """
            {"name":"%s","userGroups":["%s"],"configurations":[{"key":"automaticForwarding","type":"RULE_SET","value":[
              {"combinationOperator":"AND","constraint":"DOMAIN_AT","operator":"EQUALS","value":"example.org"},
              {"combinationOperator":"AND","constraint":"ATTACHMENT_SIZE","operator":"GREATER_THAN","value":1000},
              {"combinationOperator":"%s","constraint":"SUBJECT","operator":"CONTAINS","value":"secret"}]}]}
            """.formatted(name, group, thirdOperator);
    }

    @Test
    void adminCreatesReadsListsUpdatesAndDeletesProfiles() {
        UUID g1 = group(), g2 = group(), free = group();
        // Creation answers 200 here, where IEE profiles answer 201.
        var created = send(ADMIN, "POST", PROFILE, ruleSet("Outlook A", g1, "OR"));
        created.expectStatus().isOk();
        String a = id(created);
        // b has a STRING configuration without a key.
        String b = id(send(ADMIN, "POST", PROFILE,
            "{\"name\":\"Outlook B\",\"userGroups\":[\"%s\"],\"configurations\":[{\"type\":\"STRING\",\"value\":\"on\"}]}".formatted(g2)));

        send(ADMIN, "GET", PROFILE + "/" + a, null).expectStatus().isOk().expectBody()
            .jsonPath("$.userGroups[0].id").isEqualTo(g1.toString())
            .jsonPath("$.configurations[0].key").isEqualTo("automaticForwarding")
            .jsonPath("$.configurations[0].value[*].combinationOperator").isEqualTo(java.util.List.of("AND", "AND", "OR"))
            .jsonPath("$.configurations[0].value[1].value").isEqualTo(1000);
        // The v1 path returns b's configurations, with the keyless STRING one under the key
        // constant.
        send(ADMIN, "GET", "/config/v1/otl/profile/" + b + "/configuration", null).expectStatus().isOk().expectBody()
            .jsonPath("$[0].key").isEqualTo("constant")
            .jsonPath("$[0].value").isEqualTo("on");
        send(ADMIN, "GET", PROFILE, null).expectStatus().isOk().expectBody()
            .jsonPath("$[?(@.id=='%s')].name".formatted(b)).isEqualTo("Outlook B");
        // free stays assignable, while g2, taken by b, is not listed.
        send(ADMIN, "GET", "/api/2/config/otl/user-groups", null).expectStatus().isOk().expectBody()
            .jsonPath("$[?(@.id=='%s')]".formatted(free)).exists()
            .jsonPath("$[?(@.id=='%s')]".formatted(g2)).doesNotExist();

        // A patch carrying only configurations keeps the name.
        send(ADMIN, "PATCH", PROFILE + "/" + a, "{\"configurations\":[{\"type\":\"STRING\",\"value\":\"off\"}]}")
            .expectStatus().isOk().expectBody()
            .jsonPath("$.name").isEqualTo("Outlook A")
            .jsonPath("$.configurations[0].type").isEqualTo("STRING");
        send(ADMIN, "DELETE", PROFILE + "/" + b, null).expectStatus().isNoContent();
        send(ADMIN, "GET", PROFILE + "/" + b, null).expectStatus().isNotFound();
    }

    /** The configuration sent back as GET gave it, with one value changed, updates the kept rules. */
    @Test
    void patchingTheConfigurationAsReadUpdatesItsRules() {
        String a = id(send(ADMIN, "POST", PROFILE, ruleSet("Outlook D", group(), "OR")));
        String read = send(ADMIN, "GET", PROFILE + "/" + a, null).expectBody(String.class).returnResult().getResponseBody();
        // Cuts from the configurations key up to the last ] of the body, which is taken to close
        // that array; the slice is wrapped in braces to form the patch body.
        String configurations = read.substring(read.indexOf("\"configurations\""), read.lastIndexOf(']') + 1);
        // 16 is the length of "value":[{"id":" so rule points at the first rule's id, and 36 is
        // the length of a dashed UUID.
        int rule = configurations.indexOf("\"value\":[{\"id\":\"") + 16;
        String ruleId = configurations.substring(rule, rule + 36);
        // The configurations are sent unchanged first and then with secret replaced by private in
        // the third rule, so both the read ids and a changed value are accepted.
        send(ADMIN, "PATCH", PROFILE + "/" + a, "{" + configurations + "}").expectStatus().isOk();
        send(ADMIN, "PATCH", PROFILE + "/" + a, "{" + configurations.replace("secret", "private") + "}")
            .expectStatus().isOk();
        // The first rule keeps the id read before both patches, and the third rule now holds
        // private.
        send(ADMIN, "GET", PROFILE + "/" + a, null).expectBody()
            .jsonPath("$.configurations[0].value[0].id").isEqualTo(ruleId)
            .jsonPath("$.configurations[0].value[2].value").isEqualTo("private");
    }

    @Test
    void currentUserGetsTheProfileOfTheirGroupOrAnEmptyList() {
        UUID g = group();
        send(ADMIN, "POST", PROFILE, ruleSet("Outlook C", g, "AND")).expectStatus().isOk();
        String member = user(g);
        var ok = send(member, "GET", "/api/2/config/otl/configuration", null);
        // The member gets the RULE_SET with its three rules, and replaying its ETag then gives
        // 304.
        ok.expectStatus().isOk().expectBody().jsonPath("$[0].value.length()").isEqualTo(3);
        as(member).get().uri("/api/2/config/otl/configuration")
            .header("If-None-Match", ok.returnResult().getResponseHeaders().getETag()).exchange()
            .expectStatus().isNotModified();
        // Unlike IEE, a caller without a profile gets 200 and an empty list.
        send(user(), "GET", "/api/2/config/otl/configuration", null).expectStatus().isOk().expectBody().json("[]");
    }

    @Test
    void callerMistakesAnswerTheir4xx() {
        // XOR is not a valid combination operator, and an empty name is refused with its own code.
        send(ADMIN, "POST", PROFILE, ruleSet("Bad", group(), "XOR")).expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo("invalid.configuration");
        send(ADMIN, "POST", PROFILE, "{\"name\":\"\"}").expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo("profile.name.not.valid");
        // Unknown ids answer 404, both on the v1 path and on delete.
        send(ADMIN, "GET", "/config/v1/otl/profile/" + UUID.randomUUID() + "/configuration", null)
            .expectStatus().isNotFound().expectBody().jsonPath("$.error").isEqualTo("profile.not.found");
        send(ADMIN, "DELETE", PROFILE + "/" + UUID.randomUUID(), null).expectStatus().isNotFound();
    }
}
