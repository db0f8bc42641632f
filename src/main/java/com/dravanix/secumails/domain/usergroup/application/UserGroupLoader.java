/*
 * Spring service that turns user group records from the data port into domain UserGroup objects.
 * getUserGroups converts the requested UUIDs to strings, asks the port for those groups, and
 * returns either a domain error or the mapped set. getAllUserGroups maps the full listing with no
 * checks. Both build each UserGroup from an id parsed from the record's string and from the
 * record's name.
 */
package com.dravanix.secumails.domain.usergroup.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;
import com.dravanix.secumails.domain.usergroup.model.UserGroupName;
import com.dravanix.secumails.domain.usergroup.model.error.UserGroupDomainError;
import com.dravanix.secumails.domain.usergroup.model.error.UserGroupError;
import com.dravanix.secumails.domain.usergroup.model.error.UserGroupErrorCode;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;
import com.dravanix.user.domain.user.infrastructure.UserGroupDataPort;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class UserGroupLoader {
    private final UserGroupDataPort userGroupDataPort;

    public Either<UserGroupError, Set<UserGroup>> getUserGroups(Set<UUID> userGroupUuids) {
        Optional<Set<UserGroupDTO>> optionalUserGroups = userGroupDataPort
                .loadUserGroups(userGroupUuids.stream().map(UUID::toString).collect(java.util.stream.Collectors.toSet()));

        // An absent result is a failure only when groups were requested; an empty request with no
        // result succeeds with an empty set.
        if (optionalUserGroups.isEmpty() && !userGroupUuids.isEmpty()) {
            return Result.fail(UserGroupDomainError.from(UserGroupErrorCode.USERGROUP_NOT_FOUND));
        }

        // Only sizes are compared: 3 requested and 2 returned gives SOME_USERGROUPS_NOT_FOUND.
        if (optionalUserGroups.isPresent() && optionalUserGroups.get().size() != userGroupUuids.size())
            return Result.fail(UserGroupDomainError.from(UserGroupErrorCode.SOME_USERGROUPS_NOT_FOUND));

        Set<UserGroup> userGroups = optionalUserGroups.orElse(Set.of())
                .stream()
                .map(userGroup -> UserGroup.from(
                        UserGroupId.from(UUID.fromString(userGroup.id())),
                        UserGroupName.from(userGroup.name())
                ))
                .collect(Collectors.toSet());

        return Result.success(userGroups);
    }

    public Set<UserGroup> getAllUserGroups() {
        // UUID.fromString throws IllegalArgumentException on a malformed record id, and that
        // exception reaches the caller.
        return userGroupDataPort.listUserGroups().stream()
                .map(userGroup -> UserGroup.from(
                        UserGroupId.from(UUID.fromString(userGroup.id())),
                        UserGroupName.from(userGroup.name())))
                .collect(Collectors.toSet());
    }

}
