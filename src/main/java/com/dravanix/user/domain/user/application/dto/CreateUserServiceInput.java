/*
 * What a new user is made of: e-mail, how the account came about, name, whether it is a system
 * administrator, managed by the system or generated automatically (then it stays unregistered), a
 * new group of its own and existing groups to join.
 */
package com.dravanix.user.domain.user.application.dto;

import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CreateUserServiceInput {

    @NonNull String email;
    @NonNull AccountCreationSource source;
    String firstName;
    String lastName;
    boolean sysAdmin;
    boolean systemManaged;
    boolean automaticallyGenerated;
    @NonNull Optional<CreateUserGroupServiceInput> group;
    @NonNull List<AssignUserGroupServiceInput> groups;

    public static Builder builder(String email, AccountCreationSource source) {
        return new Builder(email, source);
    }

    public static final class Builder {

        private final String email;
        private final AccountCreationSource source;
        private String firstName;
        private String lastName;
        private boolean sysAdmin;
        private boolean systemManaged;
        private boolean automaticallyGenerated;
        private CreateUserGroupServiceInput group;
        private final List<AssignUserGroupServiceInput> groups = new ArrayList<>();

        private Builder(String email, AccountCreationSource source) {
            this.email = email;
            this.source = source;
        }

        public Builder name(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
            return this;
        }

        public Builder asSysAdmin() {
            this.sysAdmin = true;
            return this;
        }

        public Builder asSystemManagedUser() {
            this.systemManaged = true;
            return this;
        }

        public Builder asAutomaticallyGenerated() {
            this.automaticallyGenerated = true;
            return this;
        }

        /**
         * A new group, created with the user, that the user joins.
         */
        public Builder group(CreateUserGroupServiceInput group) {
            this.group = group;
            return this;
        }

        /**
         * Existing groups the user joins, added to any given before.
         */
        public Builder groups(List<AssignUserGroupServiceInput> groups) {
            this.groups.addAll(groups);
            return this;
        }

        public CreateUserServiceInput build() {
            return new CreateUserServiceInput(email, source, firstName, lastName, sysAdmin, systemManaged,
                    automaticallyGenerated, Optional.ofNullable(group), List.copyOf(groups));
        }
    }
}
