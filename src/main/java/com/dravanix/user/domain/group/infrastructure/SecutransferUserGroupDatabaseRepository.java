/*
 * The stored user groups: reads them for the other parts (SecutransferUserGroupReader,
 * UserGroupDataPort) and stores new ones for the user domain.
 */
package com.dravanix.user.domain.group.infrastructure;

import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupName;
import com.dravanix.user.domain.group.model.SecutransferUserGroupRank;
import com.dravanix.user.domain.group.model.SecutransferUserGroupReader;
import com.dravanix.user.domain.group.model.SecutransferUserGroupRole;
import com.dravanix.user.domain.user.infrastructure.SecutransferUserJpaRepository;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;
import com.dravanix.user.domain.user.infrastructure.UserGroupDataPort;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * Single adapter behind the two read interfaces and the group service. Group lookups and saves go
 * to the group JPA repository, and member counts go to the user JPA repository. Entities become
 * domain groups through toGroup, or DTOs holding only id and name through toDto.
 */
@Repository
@RequiredArgsConstructor
public class SecutransferUserGroupDatabaseRepository implements SecutransferUserGroupReader, UserGroupDataPort {

    private final SecutransferUserGroupJpaRepository groupJpaRepository;
    private final SecutransferUserJpaRepository userJpaRepository;

    @Override
    public Map<SecutransferUserGroupId, Integer> countMembersPerGroup(Set<SecutransferUserGroupId> groupIds) {
        // Returns early so no query runs with an empty id list. A group missing from the query
        // result gets no entry at all, not 0.
        if (groupIds.isEmpty()) {
            return Map.of();
        }
        final Map<SecutransferUserGroupId, Integer> counts = new HashMap<>();
        // Each row holds the group UUID, then its count. The count is cast through Number so any
        // numeric type converts to int; for example, a Long of 3 becomes 3.
        for (Object[] row : userJpaRepository.countMembersPerGroup(groupIds.stream().map(SecutransferUserGroupId::getId).toList())) {
            counts.put(SecutransferUserGroupId.from((UUID) row[0]), ((Number) row[1]).intValue());
        }
        return counts;
    }

    @Override
    public List<SecutransferUserGroup> findAllContainingRole(SecutransferUserGroupRole role) {
        return groupJpaRepository.findAllContainingRole(role.getRole()).stream()
                .map(SecutransferUserGroupDatabaseRepository::toGroup)
                .toList();
    }

    @Override
    public Optional<SecutransferUserGroup> findById(SecutransferUserGroupId groupId) {
        return groupJpaRepository.findById(groupId.getId()).map(SecutransferUserGroupDatabaseRepository::toGroup);
    }

    /**
     * Ids that name no group are left out; empty when none is found.
     */
    @Override
    public Optional<Set<UserGroupDTO>> loadUserGroups(Set<String> groupIds) {
        // UUID.fromString throws IllegalArgumentException on a malformed id, so one bad string
        // fails the whole call instead of being skipped.
        final var uuids = groupIds.stream().map(UUID::fromString).toList();
        final var found = groupJpaRepository.findAllById(uuids).stream()
                .map(SecutransferUserGroupDatabaseRepository::toDto)
                .collect(Collectors.toSet());
        // Empty input, or input where no id matches, gives Optional.empty rather than an empty
        // set.
        return found.isEmpty() ? Optional.empty() : Optional.of(found);
    }

    @Override
    public List<UserGroupDTO> listUserGroups() {
        return groupJpaRepository.findAll().stream()
                .map(SecutransferUserGroupDatabaseRepository::toDto)
                .toList();
    }

    /**
     * Ordered by name, ignoring case.
     */
    @Override
    public List<UserGroupDTO> listSortedUserGroups() {
        // Loads every group and sorts in memory. The sort is stable, so names that differ only in
        // case keep their findAll order.
        return listUserGroups().stream()
                .sorted(Comparator.comparing(UserGroupDTO::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public Optional<SecutransferUserGroup> findByName(SecutransferUserGroupName name) {
        // Hands the raw name string to the JPA lookup and converts any hit through toGroup.
        return groupJpaRepository.findByName(name.getName()).map(SecutransferUserGroupDatabaseRepository::toGroup);
    }

    /**
     * Stores a new group ranked after all existing ones.
     */
    public SecutransferUserGroup create(SecutransferUserGroupName name,
                                        Set<SecutransferUserGroupRole> roles,
                                        boolean fixed,
                                        boolean systemManaged) {
        // The rank is findMaxRank plus one, so a current maximum of 4 gives the new group rank 5.
        // Roles are stored as their plain strings.
        final var entity = new SecutransferUserGroupDatabaseEntity(
                UUID.randomUUID(),
                name.getName(),
                groupJpaRepository.findMaxRank() + 1,
                fixed,
                systemManaged,
                roles.stream().map(SecutransferUserGroupRole::getRole).collect(Collectors.toSet()));
        // The returned group is built from the entity that save returns.
        return toGroup(groupJpaRepository.save(entity));
    }

    /**
     * Calls get() on the parsed name and on each parsed role. It therefore relies on every stored
     * name and role passing the current validation. The fixed and systemManaged columns are not
     * passed to the domain group.
     */
    public static SecutransferUserGroup toGroup(SecutransferUserGroupDatabaseEntity entity) {
        return SecutransferUserGroup.from(
                SecutransferUserGroupId.from(entity.getId()),
                SecutransferUserGroupName.from(entity.getName()).get(),
                SecutransferUserGroupRank.from(entity.getRank()),
                entity.getRoles().stream()
                        .map(role -> SecutransferUserGroupRole.from(role).get())
                        .collect(Collectors.toSet()));
    }

    private static UserGroupDTO toDto(SecutransferUserGroupDatabaseEntity entity) {
        // Only the id, as a string, and the name reach the DTO. Rank, roles and flags are left
        // out.
        return new UserGroupDTO(entity.getId().toString(), entity.getName());
    }
}
