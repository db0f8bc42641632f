/*
 * The stored users: answers the lookups of SecutransferUsers and stores new users for the user
 * domain.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseRepository;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupJpaRepository;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMember;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserState;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * Each lookup turns rows into SecutransferUser through toUser, so each user found also costs a
 * SecuPass lookup for its public key.
 */
@Repository
@RequiredArgsConstructor
public class SecutransferUserDatabaseRepository implements SecutransferUsers {

    /**
     * Compared with equals against every role of every group of the user, so case must match
     * exactly.
     */
    public static final String ADMIN_ROLE = "ROLE_ADMIN";
    private static final String MANAGE_GROUP_ACCESS_ROLE = "ROLE_MANAGE_GROUP_ACCESS";

    /**
     * Built once when the class loads and shared by every findAnonymous call; it has no groups, is
     * no system administrator and has no public key, so neither key nor hash is set.
     */
    private static final SecutransferUser ANONYMOUS = SecutransferUser.from(
            SecutransferUserId.from(new UUID(0L, 0L)),
            SecutransferUserEmail.from("anonymous@anonymous").get(),
            SecutransferUserFullName.from("", "").get(),
            SecutransferUserState.UNREGISTERED,
            List.of(),
            false,
            null);

    private final SecutransferUserJpaRepository userJpaRepository;
    private final SecutransferUserGroupJpaRepository groupJpaRepository;
    private final SecuPasses secuPasses;

    @Override
    public Optional<SecutransferUser> findBy(SecutransferUserId id) {
        return userJpaRepository.findById(id.getId()).map(this::toUser);
    }

    @Override
    public Optional<SecutransferUser> findBy(SecutransferUserEmail email) {
        // SecutransferUserEmail is already trimmed and lower case, the form kept in the EMAIL
        // column, so the exact-match query finds any spelling of the address.
        return userJpaRepository.findByEmail(email.getEmail()).map(this::toUser);
    }

    @Override
    public Collection<SecutransferUser> findAllById(Set<SecutransferUserId> ids) {
        // Ids without a row are left out without error, so the result may hold fewer users than
        // ids.
        return userJpaRepository.findAllById(ids.stream().map(SecutransferUserId::getId).toList()).stream()
                .map(this::toUser)
                .toList();
    }

    @Override
    public Collection<SecutransferUser> findAllByEmail(Set<SecutransferUserEmail> emails) {
        // An empty set returns at once, so no query with an empty IN list is sent.
        if (emails.isEmpty()) {
            return List.of();
        }
        return userJpaRepository.findAllByEmailIn(emails.stream().map(SecutransferUserEmail::getEmail).toList()).stream()
                .map(this::toUser)
                .toList();
    }

    @Override
    public Set<SecutransferUserGroupMember> findAllInGroup(SecutransferUserGroupId groupId) {
        // Collected into a set of records, which compare by id, e-mail and state.
        return userJpaRepository.findAllInGroup(groupId.getId()).stream()
                .map(this::toUser)
                .map(SecutransferUserGroupMember::from)
                .collect(Collectors.toSet());
    }

    @Override
    public Map<SecutransferUserId, SecutransferUserDetail> findDetailsById(Set<SecutransferUserId> ids) {
        // Each row has its own primary key, so toMap meets no duplicate keys; ids that match no
        // user are simply absent from the map.
        return findAllById(ids).stream()
                .map(SecutransferUserDetail::from)
                .collect(Collectors.toMap(SecutransferUserDetail::id, Function.identity()));
    }

    @Override
    public SecutransferUser findAnonymous() {
        return ANONYMOUS;
    }

    @Override
    public boolean isUserAdmin(SecutransferUserId id) {
        // An unknown id gives false; a known user qualifies by the sysAdmin flag or by ROLE_ADMIN
        // in any of its groups.
        return findBy(id)
                .map(user -> user.isSysAdmin() || hasGroupRole(user, ADMIN_ROLE))
                .orElse(false);
    }

    @Override
    public boolean mayManageGroupAccess(SecutransferUserId id) {
        // Only group roles count here, so a system administrator without this role in any group
        // gets false.
        return findBy(id)
                .map(user -> hasGroupRole(user, MANAGE_GROUP_ACCESS_ROLE))
                .orElse(false);
    }

    /**
     * Stores a new user as member of the given groups, which must exist.
     */
    public SecutransferUser create(SecutransferUserEmail email,
                                   SecutransferUserFullName fullName,
                                   SecutransferUserState state,
                                   boolean sysAdmin,
                                   boolean systemManaged,
                                   AccountCreationSource creationSource,
                                   Set<SecutransferUserGroupId> groupIds) {
        // Group ids without a row are dropped without error, so the user joins only the groups
        // found.
        final var groups = new HashSet<>(groupJpaRepository.findAllById(groupIds.stream().map(SecutransferUserGroupId::getId).toList()));
        // A fresh random UUID becomes the id; the other arguments fill the columns in the entity's
        // field order.
        final var entity = new SecutransferUserDatabaseEntity(
                UUID.randomUUID(),
                email.getEmail(),
                fullName.getFirstName(),
                fullName.getLastName(),
                state,
                sysAdmin,
                systemManaged,
                creationSource,
                groups);
        // Converts the saved entity back, so the returned user already has its groups in rank
        // order and any SecuPass key.
        return toUser(userJpaRepository.save(entity));
    }

    /**
     * E.g. a user in two groups, one with ROLE_ADMIN and one with no roles, matches ROLE_ADMIN.
     */
    private static boolean hasGroupRole(SecutransferUser user, String role) {
        return user.getGroups().stream()
                .flatMap(group -> group.getRoles().stream())
                .anyMatch(groupRole -> groupRole.getRole().equals(role));
    }

    /**
     * Groups come in rank order; the public key is the user's SecuPass.
     */
    private SecutransferUser toUser(SecutransferUserDatabaseEntity entity) {
        // Each get() expects the stored e-mail and name to pass validation again; a failing one
        // makes Vavr throw NoSuchElementException here. Groups sort by ascending rank, e.g. ranks
        // 3 and 1 come out as 1 then 3.
        return SecutransferUser.from(
                SecutransferUserId.from(entity.getId()),
                SecutransferUserEmail.from(entity.getEmail()).get(),
                SecutransferUserFullName.from(entity.getFirstName(), entity.getLastName()).get(),
                entity.getState(),
                entity.getGroups().stream()
                        .map(SecutransferUserGroupDatabaseRepository::toGroup)
                        .sorted(Comparator.comparingInt(group -> group.getRank().getRank()))
                        .toList(),
                entity.isSysAdmin(),
                secuPasses.findBy(SecutransferUserId.from(entity.getId())).map(SecuPass::getPublicKey).orElse(null));
    }
}
