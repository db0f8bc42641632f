/*
 * What a new user group is made of: its name, the roles it grants, and whether it is fixed (not to
 * be changed by the user administration) and managed by the system.
 */
package com.dravanix.user.domain.group.application.dto;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CreateUserGroupServiceInput {

    @NonNull String name;
    @NonNull Set<String> roles;
    boolean fixed;
    boolean systemManaged;

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {

        private final String name;
        private final Set<String> roles = new LinkedHashSet<>();
        private boolean fixed;
        private boolean systemManaged;

        private Builder(String name) {
            this.name = name;
        }

        public Builder asFixed() {
            this.fixed = true;
            return this;
        }

        public Builder asSystemManagedGroup() {
            this.systemManaged = true;
            return this;
        }

        public Builder role(String role) {
            this.roles.add(role);
            return this;
        }

        public CreateUserGroupServiceInput build() {
            return new CreateUserGroupServiceInput(name, Set.copyOf(roles), fixed, systemManaged);
        }
    }
}
