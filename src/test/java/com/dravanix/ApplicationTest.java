/*
 * Checks that the profile endpoint accepts the admin's Basic credentials and refuses a request
 * with none or with other credentials.
 */
package com.dravanix;

import org.junit.jupiter.api.Test;

class ApplicationTest extends IntegrationTest {

    @Test
    void answersASignedInRequestAndRefusesOneWithoutSignIn() {
        as(ADMIN).get().uri("/api/2/config/otl/profile").exchange().expectStatus().isOk();
        client().get().uri("/api/2/config/otl/profile").exchange().expectStatus().isUnauthorized();
        // The request's own Authorization header takes the place of the admin's default one.
        as(ADMIN).get().uri("/api/2/config/otl/profile").header("Authorization", "Basic d3Jvbmc6d3Jvbmc=")
            .exchange().expectStatus().isUnauthorized();
    }
}
