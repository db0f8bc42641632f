/*
 * Implements PublicLinkTokens over the database by delegating to PublicLinkTokenEntityRepository.
 * Rows become domain tokens through DomainModelMapper, and domain tokens become rows through
 * toEntity. Lookups key on the target's raw parent id or on the token string, and the maps
 * returned are keyed by target UUID. create must run without a transaction and flushes at once,
 * while the deletes open their own transactions.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.repository;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenId;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@RequiredArgsConstructor
public class PublicLinkTokenDatabaseRepository implements PublicLinkTokens {
    private final PublicLinkTokenEntityRepository publicLinkTokenEntityRepository;

    @Override
    public Optional<PublicLinkToken> findFor(ParentId target) {
        // Matches on the target id column only; the containing SecuRoom is not part of the query.
        return publicLinkTokenEntityRepository.findByTargetId(target.getRawParentId().getId()).map(DomainModelMapper::map);
    }

    @Override
    public Optional<PublicLinkToken> findFor(PublicLinkTokenValue token) {
        return publicLinkTokenEntityRepository.findByToken(token.value()).map(DomainModelMapper::map);
    }

    @Override
    public Map<UUID, PublicLinkToken> findAllFor(Set<UUID> targetIds) {
        // An empty id set returns an empty map without running a query, which also avoids sending
        // an empty IN list to the database.
        if (targetIds.isEmpty()) {
            return Map.of();
        }
        // Collectors.toMap throws IllegalStateException if two rows share a target id, so this
        // relies on there being at most one token per target.
        return publicLinkTokenEntityRepository.findByTargetIdIn(targetIds).stream().collect(Collectors.toMap(entity -> entity.targetId, DomainModelMapper::map));
    }

    @Override
    public Map<UUID, PublicLinkToken> findAllInDataroom(DataroomId dataroomId) {
        return publicLinkTokenEntityRepository.findAllByContainingDataroom(dataroomId.getId()).stream().collect(Collectors.toMap(entity -> entity.targetId, DomainModelMapper::map));
    }

    @Override
    public Map<UUID, PublicLinkToken> findAllInDatarooms(Set<DataroomId> dataroomIds) {
        if (dataroomIds.isEmpty()) {
            return Map.of();
        }
        Set<UUID> ids = dataroomIds.stream().map(DataroomId::getId).collect(Collectors.toSet());
        // Keys the result the same way as findAllInDataroom, but covers several SecuRooms in one
        // IN query; a target that appears in two rows fails the same way in toMap.
        return publicLinkTokenEntityRepository.findAllByContainingDataroomIn(ids).stream().collect(Collectors.toMap(entity -> entity.targetId, DomainModelMapper::map));
    }

    @Override
    public Slice<PublicLinkToken> findPage(Pageable pageable) {
        // The caller's sort is kept and id descending is appended as the final key, so rows with
        // equal sort values still come in a fixed order across pages. An unsorted pageable gives
        // highest id first.
        PageRequest request = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), pageable.getSort().and(Sort.by(Sort.Direction.DESC, "id")));
        // Because a Slice is returned, Spring Data fetches one extra row to learn whether a next
        // page exists instead of running a count query.
        return publicLinkTokenEntityRepository.findAllBy(request).map(DomainModelMapper::map);
    }

    @Override
    public PublicLinkToken create(PublicLinkToken token) {
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            throw new IllegalStateException("create must run outside a transaction: a rejected insert has to stay recoverable by re-reading, which a poisoned persistence context cannot do");
        }
        // saveAndFlush forces the INSERT now, so a rejected insert surfaces from this call rather
        // than at some later flush.
        return DomainModelMapper.map(publicLinkTokenEntityRepository.saveAndFlush(toEntity(token)));
    }

    @Override
    @Transactional
    public void delete(PublicLinkTokenId id) {
        // Derived delete queries need an active transaction, which @Transactional supplies when
        // the caller has none.
        publicLinkTokenEntityRepository.deleteByPublicLinkTokenId(id.id());
    }

    @Override
    @Transactional
    public void deleteFor(ParentId target) {
        publicLinkTokenEntityRepository.deleteByTargetId(target.getRawParentId().getId());
    }

    private static PublicLinkTokenDatabaseEntity toEntity(PublicLinkToken token) {
        return new PublicLinkTokenDatabaseEntity(token.id(), token.token(), token.target(), token.createdBy(), token.createdOn());
    }

    static class DomainModelMapper {
        private DomainModelMapper() {
        }

        static PublicLinkToken map(PublicLinkTokenDatabaseEntity entity) {
            return PublicLinkToken.from(
                PublicLinkTokenId.from(entity.publicLinkTokenId),
                PublicLinkTokenValue.from(entity.token),
                targetOf(entity),
                SecutransferUserId.from(entity.createdBySecutransferUserId),
                UniformPreciseTime.from(entity.createdAtEpochMilli)
            );
        }

        // A target equal to its containing SecuRoom is the SecuRoom itself, otherwise a folder in it
        private static ParentId targetOf(PublicLinkTokenDatabaseEntity entity) {
            DataroomId id = DataroomId.from(entity.containingDataroom);
            // Example: containingDataroom A with targetId A gives ParentId.from(A), while targetId
            // B gives ParentId.from(A, FolderId B).
            if (entity.containingDataroom.equals(entity.targetId)) {
                return ParentId.from(id);
            }
            return ParentId.from(id, FolderId.from(entity.targetId));
        }
    }
}
