/*
 * Base class for secure-mail integration tests. It creates groups and users through the
 * application services rather than over HTTP, then drives the REST API as those users through the
 * inherited request builder. A test usually calls group() first, passes the ids it returns to
 * user(), and then uses the returned e-mail with send(). id() reads the new resource's id from the
 * JSON answer.
 */
package com.dravanix.secumails;

import com.dravanix.IntegrationTest;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.client.RestTestClient;

/** Fresh groups and users per test, so runs against a kept test database don't meet each other's data. */
abstract class SecumailsTest extends IntegrationTest {

    @Autowired
    CreateUserGroupService createUserGroupService;
    @Autowired
    CreateUserService createUserService;

    static String unique() {
        // Takes the first eight characters of a random UUID, which are all hex digits (for example
        // "3f2a9c1d"). This is enough to keep group names and e-mails apart between runs.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new group; groups made later rank after earlier ones. */
    UUID group() {
        // The first get() unwraps the creation result. The group's id object is then unwrapped
        // once more to reach the plain UUID.
        return createUserGroupService.create(CreateUserGroupServiceInput.builder("group " + unique()).build()).get().getId().getId();
    }

    /** A new user in the given groups; returns the e-mail to sign in with. */
    String user(UUID... groups) {
        // Every call makes a new address, so a user never already exists in a kept database.
        String email = "u" + unique() + "@example.com";
        createUserService.create(CreateUserServiceInput.builder(email, AccountCreationSource.ADMINISTRATION).name("Test", "User")
            .groups(Arrays.stream(groups).map(g -> AssignUserGroupServiceInput.builder().uuid(g).build()).toList()).build());
        return email;
    }

    /**
     * method is an HTTP method name such as "POST", turned into an HttpMethod by name. A null json
     * sends neither a body nor a content type, which suits GET and DELETE calls.
     */
    RestTestClient.ResponseSpec send(String email, String method, String uri, String json) {
        var request = as(email).method(org.springframework.http.HttpMethod.valueOf(method)).uri(uri);
        return json == null ? request.exchange() : request.contentType(MediaType.APPLICATION_JSON).body(json).exchange();
    }

    @SuppressWarnings("unchecked")
    static String id(RestTestClient.ResponseSpec response) {
        // The body is read as an untyped map, hence the unchecked cast. Map.get gives null when
        // the answer has no "id" field.
        return (String) response.returnResult(Map.class).getResponseBody().get("id");
    }
}
