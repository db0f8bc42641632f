/*
 * Stand-in for the product's sign-in service (not part of this program): its settings. One
 * password for every user, and the users and groups that the seed makes the stored ones follow at
 * start, standing in for the missing user administration.
 *
 * dravanix.signin.password, dravanix.signin.groups[n].name/roles,
 * dravanix.signin.users[n].email/firstName/lastName/admin/groups (group names).
 */
package com.dravanix.stubs.signin;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "dravanix.signin")
public record SignInProperties(String password, List<SeedUser> users, List<SeedGroup> groups) {

    public SignInProperties {
        users = users == null ? List.of() : users;
        groups = groups == null ? List.of() : groups;
    }

    public record SeedUser(String email, String firstName, String lastName, boolean admin, List<String> groups) {

        public SeedUser {
            groups = groups == null ? List.of() : groups;
        }
    }

    public record SeedGroup(String name, List<String> roles) {

        public SeedGroup {
            roles = roles == null ? List.of() : roles;
        }
    }
}
