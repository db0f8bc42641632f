/*
 * The changes of the user administration to existing groups and users, each publishing what
 * happened: ranking groups (SecutransferUserGroupRankChanged), deleting a group
 * (SecutransferUserGroupDeleted), changing a user's groups (SecutransferUserAddedToUserGroup or
 * SecutransferUserRemovedFromUserGroup, with SecutransferUserGroupMembershipChanged) and deleting a
 * user (SecutransferUserDeleted). System-managed groups are left to the parts that made them.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseEntity;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupJpaRepository;
import com.dravanix.user.domain.group.model.SecutransferUserGroupDeleted;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.infrastructure.SecutransferUserJpaRepository;
import com.dravanix.user.domain.user.model.SecutransferUserAddedToUserGroup;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMembershipChanged;
import com.dravanix.user.domain.user.model.SecutransferUserGroupRankChanged;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserRemovedFromUserGroup;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Log4j2
public class UserAdministrationService {

    private final SecutransferUserJpaRepository userJpaRepository;
    private final SecutransferUserGroupJpaRepository groupJpaRepository;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * The given groups take the ranks they hold between them in the given order; other groups keep
     * theirs.
     */
    @Transactional
    public void rankGroups(List<SecutransferUserGroupId> order) {
        // Ids without a group are skipped without an error, so only the groups that were found
        // share out the ranks.
        final var groups = order.stream().map(id -> groupJpaRepository.findById(id.getId())).flatMap(Optional::stream).toList();
        // The found groups' current ranks, sorted ascending, are dealt out in the given order, so
        // no new rank values appear. Example: A=5, B=2, C=9 with order [C, A, B] gives ranks [2,
        // 5, 9], so C becomes 2, A stays 5 and B becomes 9.
        final var ranks = groups.stream().map(SecutransferUserGroupDatabaseEntity::getRank).sorted().toList();
        for (int i = 0; i < groups.size(); i++) {
            final var group = groups.get(i);
            // Only groups whose rank actually changes are updated and announced; in the example, A
            // gets no event.
            if (group.getRank() != ranks.get(i)) {
                // The entity is managed inside this transaction, so the new rank is written
                // through dirty checking without an explicit save.
                group.setRank(ranks.get(i));
                log.info("Ranked user group {} at {}", group.getId(), ranks.get(i));
                domainEventPublisher.publish(new SecutransferUserGroupRankChanged(UUID.randomUUID(), UniformPreciseTime.now(),
                        SecutransferUserGroupId.from(group.getId())));
            }
        }
    }

    /**
     * Its members leave the group before it goes.
     */
    @Transactional
    public void deleteGroup(SecutransferUserGroupId groupId) {
        // Removing the group from each member's collection first means no loaded member still
        // holds the group when it is deleted. These removals publish no per-user removal events,
        // only the deletion event below.
        userJpaRepository.findAllInGroup(groupId.getId())
                .forEach(member -> member.getGroups().removeIf(group -> group.getId().equals(groupId.getId())));
        groupJpaRepository.deleteById(groupId.getId());
        log.info("Deleted user group {}", groupId.getId());
        domainEventPublisher.publish(new SecutransferUserGroupDeleted(UUID.randomUUID(), UniformPreciseTime.now(), groupId));
    }

    /**
     * The user joins the given groups it is not in and leaves the groups it is in that are not
     * given; system-managed groups are not changed.
     */
    @Transactional
    public void changeGroups(SecutransferUserId userId, Set<SecutransferUserGroupId> groupIds) {
        // An unknown user throws NoSuchElementException, which rolls back the transaction.
        final var user = userJpaRepository.findById(userId.getId()).orElseThrow();
        final var wanted = groupIds.stream().map(SecutransferUserGroupId::getId).collect(Collectors.toSet());
        // The loop walks over a copy, so it can remove from the user's collection while iterating
        // without a ConcurrentModificationException.
        for (var group : List.copyOf(user.getGroups())) {
            // System-managed groups stay even when they are not wanted. Example: a user in A, B
            // and system-managed S, with B and C wanted, leaves A, keeps S and B, and joins C.
            if (!group.isSystemManaged() && !wanted.contains(group.getId())) {
                user.getGroups().remove(group);
                final var groupId = SecutransferUserGroupId.from(group.getId());
                domainEventPublisher.publish(new SecutransferUserRemovedFromUserGroup(UUID.randomUUID(), UniformPreciseTime.now(),
                        userId, groupId));
                domainEventPublisher.publish(SecutransferUserGroupMembershipChanged.now(groupId));
            }
        }
        // findAllById leaves out ids that have no group, so those ids are ignored without an
        // error. Wanted system-managed groups are not joined.
        for (var group : groupJpaRepository.findAllById(wanted)) {
            // Events go out only when add reports a change, so groups the user already holds
            // produce nothing.
            if (!group.isSystemManaged() && user.getGroups().add(group)) {
                final var groupId = SecutransferUserGroupId.from(group.getId());
                domainEventPublisher.publish(SecutransferUserAddedToUserGroup.now(userId, groupId));
                domainEventPublisher.publish(SecutransferUserGroupMembershipChanged.now(groupId));
            }
        }
    }

    @Transactional
    public void deleteUser(SecutransferUserId userId) {
        // An unknown user throws NoSuchElementException, which rolls back the transaction.
        final var user = userJpaRepository.findById(userId.getId()).orElseThrow();
        userJpaRepository.delete(user);
        log.info("Deleted user {}", userId.getId());
        domainEventPublisher.publish(new SecutransferUserDeleted(UUID.randomUUID(), UniformPreciseTime.now(), userId,
                SecutransferUserEmail.from(user.getEmail()).get()));
        // The groups are read from the user entity loaded above, so each group the user was in
        // gets a membership-change event after the deletion.
        user.getGroups().forEach(group ->
                domainEventPublisher.publish(SecutransferUserGroupMembershipChanged.now(SecutransferUserGroupId.from(group.getId()))));
    }
}
