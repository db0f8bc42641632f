/*
 * Integration tests for the REST endpoints that store and serve IEE profiles. A profile has a
 * name, user groups and a rule configuration, which is either a constant security level or ordered
 * IF_THEN blocks of rules. An admin creates profiles from the JSON built by ifThen() and
 * constant(), then reads, lists, patches and deletes them by the id taken from the create
 * response. Members read their own configuration from a separate endpoint that answers with an
 * ETag and honours If-None-Match. The last test maps bad input, unknown ids and a non-admin caller
 * to their 4xx statuses and error codes.
 */
package com.dravanix.secumails;

import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class IeeProfileTest extends SecumailsTest {

    /**
     * Collection path; a single profile is addressed by appending /{id}.
     */
    static final String PROFILE = "/api/2/config/iee/profile";

    /**
     * Profile with two blocks: order 0 holds a host rule and an attachment rule and leads to
     * SECURITY_LEVEL_2, while order 1 holds a catch-all ALL/ALWAYS rule and leads to
     * SECURITY_LEVEL_1.
     */
    static String ifThen(String name, UUID group) {
        return """
            {"name":"%s","userGroups":["%s"],"ruleConfiguration":{"type":"IF_THEN","blocks":[
              {"orderNumber":0,"thenAction":"SECURITY_LEVEL_2","rules":[
                {"constraint":"HOST_IS","operator":"EQUALS","value":"example.org"},
                {"constraint":"ATTACHMENT","operator":"EXISTS","value":true}]},
              {"orderNumber":1,"thenAction":"SECURITY_LEVEL_1","rules":[{"constraint":"ALL","operator":"ALWAYS","value":true}]}]}}
            """.formatted(name, group);
    }

    /**
     * Profile whose configuration is the single value SECURITY_LEVEL_3, with no blocks.
     */
    static String constant(String name, UUID group) {
        return """
            {"name":"%s","userGroups":["%s"],"ruleConfiguration":{"type":"CONSTANT","value":"SECURITY_LEVEL_3"}}
            """.formatted(name, group);
    }

    @Test
    void adminCreatesReadsListsUpdatesAndDeletesProfiles() {
        // free is never given a profile, so it stays in the list of assignable groups while g1
        // drops out of it.
        UUID g1 = group(), g2 = group(), free = group();
        // The create response is kept for the Location header check at the end.
        var created = send(ADMIN, "POST", PROFILE, ifThen("Gateway A", g1));
        created.expectStatus().isCreated();
        String a = id(created);
        String b = id(send(ADMIN, "POST", PROFILE, constant("Gateway B", g2)));

        // The read shows groups resolved to id and name, both blocks in order, and a createdAt
        // object.
        send(ADMIN, "GET", PROFILE + "/" + a, null).expectStatus().isOk().expectBody()
            .jsonPath("$.userGroups[0].id").isEqualTo(g1.toString())
            .jsonPath("$.userGroups[0].name").exists()
            .jsonPath("$.ruleConfiguration.blocks[0].thenAction").isEqualTo("SECURITY_LEVEL_2")
            .jsonPath("$.ruleConfiguration.blocks[0].rules[1].value").isEqualTo(true)
            .jsonPath("$.ruleConfiguration.blocks[1].rules[0].constraint").isEqualTo("ALL")
            .jsonPath("$.createdAt.time").exists();
        // The list is searched by b's id, since other tests in this class add profiles too.
        send(ADMIN, "GET", PROFILE, null).expectStatus().isOk().expectBody()
            .jsonPath("$[?(@.id=='%s')].ruleConfiguration.value".formatted(b)).isEqualTo("SECURITY_LEVEL_3");
        send(ADMIN, "GET", "/api/2/config/iee/user-groups", null).expectStatus().isOk().expectBody()
            .jsonPath("$[?(@.id=='%s')]".formatted(free)).exists()
            .jsonPath("$[?(@.id=='%s')]".formatted(g1)).doesNotExist();

        // updatedAt before the patch, compared with the value after it.
        Object updatedAt = send(ADMIN, "GET", PROFILE + "/" + a, null).returnResult(java.util.Map.class).getResponseBody().get("updatedAt");
        // A patch carrying only a name keeps the groups and both blocks, and changes updatedAt.
        send(ADMIN, "PATCH", PROFILE + "/" + a, "{\"name\":\"Gateway A2\"}").expectStatus().isOk().expectBody()
            .jsonPath("$.name").isEqualTo("Gateway A2")
            .jsonPath("$.updatedAt").value(value -> org.assertj.core.api.Assertions.assertThat(value).isNotEqualTo(updatedAt))
            .jsonPath("$.userGroups[0].id").isEqualTo(g1.toString())
            .jsonPath("$.ruleConfiguration.blocks.length()").isEqualTo(2);
        send(ADMIN, "DELETE", PROFILE + "/" + b, null).expectStatus().isNoContent();
        send(ADMIN, "GET", PROFILE + "/" + b, null).expectStatus().isNotFound();
        // The created response's Location ends with the path of the new profile.
        created.expectHeader().valueMatches("Location", ".*" + PROFILE + "/" + a);
    }

    /** A rule that moves, with its id, to another block is kept under that id. */
    @Test
    void patchingMovesARuleToAnotherBlock() {
        String a = id(send(ADMIN, "POST", PROFILE, ifThen("Gateway M", group())));
        String read = send(ADMIN, "GET", PROFILE + "/" + a, null).expectBody(String.class).returnResult().getResponseBody();
        // The attachment rule, the second rule of block 0, is the one that gets moved.
        String moved = JsonPath.read(read, "$.ruleConfiguration.blocks[0].rules[1].id");
        // Block 0 is resent with only its host rule, and block 1 receives the moved rule ahead of
        // its catch-all; every block and rule carries the id it was read with.
        send(ADMIN, "PATCH", PROFILE + "/" + a, """
            {"ruleConfiguration":{"type":"IF_THEN","blocks":[
              {"id":"%s","orderNumber":0,"thenAction":"SECURITY_LEVEL_2","rules":[
                {"id":"%s","constraint":"HOST_IS","operator":"EQUALS","value":"example.org"}]},
              {"id":"%s","orderNumber":1,"thenAction":"SECURITY_LEVEL_1","rules":[
                {"id":"%s","constraint":"ATTACHMENT","operator":"EXISTS","value":true},
                {"id":"%s","constraint":"ALL","operator":"ALWAYS","value":true}]}]}}
            """.formatted(JsonPath.read(read, "$.ruleConfiguration.blocks[0].id"),
                JsonPath.read(read, "$.ruleConfiguration.blocks[0].rules[0].id"),
                JsonPath.read(read, "$.ruleConfiguration.blocks[1].id"), moved,
                JsonPath.read(read, "$.ruleConfiguration.blocks[1].rules[0].id"))).expectStatus().isOk();
        // The moved rule now heads block 1 under the same id, and block 0 has one rule left.
        send(ADMIN, "GET", PROFILE + "/" + a, null).expectBody()
            .jsonPath("$.ruleConfiguration.blocks[1].rules[0].id").isEqualTo(moved)
            .jsonPath("$.ruleConfiguration.blocks[0].rules.length()").isEqualTo(1);
    }

    @Test
    void currentUserGetsTheProfileOfTheirBestRankedGroupWithAnEtag() {
        // Group first gets the constant profile and group second the IF_THEN one, created in the
        // reverse order.
        UUID first = group(), second = group();
        send(ADMIN, "POST", PROFILE, ifThen("Second", second)).expectStatus().isCreated();
        send(ADMIN, "POST", PROFILE, constant("First", first)).expectStatus().isCreated();

        // A caller in both groups, with second named first, still gets the constant profile of
        // group first.
        send(user(second, first), "GET", "/api/2/config/iee/configuration", null).expectStatus().isOk()
            .expectBody().jsonPath("$.type").isEqualTo("CONSTANT");
        String onlySecond = user(second);
        // A caller only in second gets the two-block IF_THEN configuration; its ETag is replayed
        // below.
        var ok = send(onlySecond, "GET", "/api/2/config/iee/configuration", null);
        ok.expectStatus().isOk().expectBody().jsonPath("$.blocks.length()").isEqualTo(2);
        String etag = ok.returnResult().getResponseHeaders().getETag();
        // While nothing has changed, the same ETag answers 304 Not Modified.
        as(onlySecond).get().uri("/api/2/config/iee/configuration").header("If-None-Match", etag).exchange()
            .expectStatus().isNotModified();
        user(first); // a new member of a group refreshes the version
        // After that change the old ETag no longer matches, and the full answer comes back.
        as(onlySecond).get().uri("/api/2/config/iee/configuration").header("If-None-Match", etag).exchange()
            .expectStatus().isOk();
        // A caller in no group gets 404, still with an ETag.
        send(user(), "GET", "/api/2/config/iee/configuration", null).expectStatus().isNotFound()
            .expectHeader().exists("ETag");
    }

    @Test
    void callerMistakesAnswerTheir4xx() {
        // A blank name and an unknown group id each give 400 with their own code; an IF_THEN
        // configuration given a value instead of blocks is refused too.
        send(ADMIN, "POST", PROFILE, constant(" ", group())).expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo("profile.name.not.valid");
        send(ADMIN, "POST", PROFILE, constant("X", UUID.randomUUID())).expectStatus().isBadRequest()
            .expectBody().jsonPath("$.error").isEqualTo("usergroup.not.found");
        send(ADMIN, "POST", PROFILE, "{\"name\":\"X\",\"ruleConfiguration\":{\"type\":\"IF_THEN\",\"value\":\"v\"}}")
            .expectStatus().isBadRequest();
        // A random id finds no profile, for reading, patching and deleting alike.
        String unknown = PROFILE + "/" + UUID.randomUUID();
        send(ADMIN, "GET", unknown, null).expectStatus().isNotFound().expectBody().jsonPath("$.error").isEqualTo("profile.not.found");
        send(ADMIN, "PATCH", unknown, "{\"name\":\"Y\"}").expectStatus().isNotFound();
        send(ADMIN, "DELETE", unknown, null).expectStatus().isNotFound();
        // A plain user may not list profiles.
        send(USER, "GET", PROFILE, null).expectStatus().isForbidden();
    }
}
