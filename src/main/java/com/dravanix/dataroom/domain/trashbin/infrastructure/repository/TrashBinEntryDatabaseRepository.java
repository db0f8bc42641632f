/*
 * Implements the domain TrashBinEntries port on top of a Spring Data repository of
 * TrashBinEntryDatabaseEntity rows. Writes go through the entity's converting constructor, and
 * every read goes through the nested DomainModelMapper, which rebuilds the domain entry from the
 * flat columns. Entries are looked up by deletion id. The database id serves only as a paging
 * cursor and as a row's identity during update.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.repository;

import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.actor.SystemActor;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.trashbin.model.DeletedEntityId;
import com.dravanix.dataroom.domain.trashbin.model.RestoringEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryState;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.TrashBinActorType;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class TrashBinEntryDatabaseRepository implements TrashBinEntries {
    private final TrashBinEntryEntityRepository trashBinEntryEntityRepository;
    /**
     * Created here rather than injected, so Lombok's constructor skips this initialized final
     * field; it holds no state, so one instance serves all calls.
     */
    private final DomainModelMapper domainModelMapper = new DomainModelMapper();

    @Override
    public List<TrashBinEntry> findAll() {
        // Returns rows in every state, unlike findPage, which keeps only
        // TrashBinEntryState.inTrashBin() states.
        return trashBinEntryEntityRepository.findAll()
            .stream()
            .map(domainModelMapper::map)
            .toList();
    }

    @Override
    public List<TrashBinEntry> findPage(Pageable pageable) {
        return trashBinEntryEntityRepository.findByStateIn(TrashBinEntryState.inTrashBin(), pageable)
            .stream()
            .map(domainModelMapper::map)
            .toList();
    }

    @Override
    public RestoringEntries findRestoringAfter(long lastId, int pageSize) {
        // Keyset paging: it always reads the first page of RESTORING rows with an id above the
        // cursor, in ascending order. For example, lastId 10 and pageSize 3 with matching ids 11,
        // 14, 15, 20 yields 11, 14, 15 and cursor 15; the next call yields 20 and cursor 20; a
        // third call yields nothing and keeps 20.
        List<TrashBinEntryDatabaseEntity> restoringEntries = trashBinEntryEntityRepository.findByStateInAndIdGreaterThanOrderByIdAsc(
            Set.of(TrashBinEntryState.RESTORING),
            lastId,
            PageRequest.of(0, pageSize)
        );

        // the cursor stays where it was when no further entries exist
        long nextAfterId = restoringEntries.isEmpty()
            ? lastId
            : restoringEntries.getLast().getId();

        return new RestoringEntries(
            restoringEntries.stream().map(domainModelMapper::map).toList(),
            nextAfterId
        );
    }

    @Override
    public List<TrashBinEntry> findAllInDataroom(DataroomId dataroomId) {
        return trashBinEntryEntityRepository.findByDataroomIdInOriginalUuidPath(dataroomId.getId().toString())
            .stream()
            .map(domainModelMapper::map)
            .toList();
    }

    @Override
    public Optional<TrashBinEntry> findByDeletionId(DeletionId deletionId) {
        return trashBinEntryEntityRepository.findByDeletionId(deletionId.getId())
            .map(domainModelMapper::map);
    }

    @Override
    public List<TrashBinEntry> findEntriesAffectedByPeriod(
        Pageable page, DeletionDate expirationDate) {
        return findPageForGivenSpecification(
            trashBinEntriesAffectedByExpirationPeriodSpecification(expirationDate),
            page
        );
    }

    @Override
    public Optional<TrashBinEntry> deleteByDeletionId(DeletionId deletionId) {
        // The row is loaded first so the removed entry can be returned, mapped from the in-memory
        // entity after the delete; an unknown deletion id returns empty and deletes nothing.
        Optional<TrashBinEntryDatabaseEntity> entity = trashBinEntryEntityRepository.findByDeletionId(deletionId.getId());
        if (entity.isEmpty())
            return Optional.empty();

        trashBinEntryEntityRepository.delete(entity.get());

        return Optional.of(domainModelMapper.map(entity.get()));
    }

    @Override
    public boolean exists(DeletionId deletionId) {
        return trashBinEntryEntityRepository.findByDeletionId(deletionId.getId())
            .isPresent();
    }

    @Override
    public Optional<TrashBinEntry> findByDeletedEntityId(DeletedEntityId deletedEntityId) {
        return trashBinEntryEntityRepository.findByDeletedEntityId(deletedEntityId.id())
            .map(domainModelMapper::map);
    }

    @Override
    public void add(TrashBinEntry trashBinEntry) {
        trashBinEntryEntityRepository.save(new TrashBinEntryDatabaseEntity(trashBinEntry));
    }

    @Override
    public Optional<TrashBinEntry> update(TrashBinEntry trashBinEntry) {
        // Returns empty when no row has this deletion id, so update never inserts. Otherwise the
        // new content gets the existing row's id, so save overwrites that row rather than adding a
        // second row with the same deletion id.
        return trashBinEntryEntityRepository.findByDeletionId(trashBinEntry.getDeletionId().getId())
            .map(alreadyExistingEntry -> {
                TrashBinEntryDatabaseEntity entityWithNewContent = new TrashBinEntryDatabaseEntity(trashBinEntry);
                entityWithNewContent.setId(alreadyExistingEntry.getId());
                return domainModelMapper.map(
                    trashBinEntryEntityRepository.save(entityWithNewContent)
                );
            });
    }

    private List<TrashBinEntry> findPageForGivenSpecification(Specification<TrashBinEntryDatabaseEntity> specification,
                                                              Pageable pageable) {
        // Runs a full page query, which also counts the total, only for a paged request whose size
        // is Integer.MAX_VALUE; every other request, unpaged ones included, runs as a slice. Only
        // the content is kept.
        return trashBinEntryEntityRepository.findBy(specification, query ->
                pageable.isPaged() && pageable.getPageSize() == Integer.MAX_VALUE
                    ? query.page(pageable)
                    : query.slice(pageable)
            )
            .getContent()
            .stream()
            .map(domainModelMapper::map)
            .toList();
    }

    private static Specification<TrashBinEntryDatabaseEntity> trashBinEntriesAffectedByExpirationPeriodSpecification(DeletionDate expirationDate) {
        // Matches entries deleted strictly before expirationDate that are still in a trash-bin
        // state, so an entry deleted exactly at that instant is excluded. The intersection cast
        // makes the lambda Serializable.
        return (Specification<TrashBinEntryDatabaseEntity> & Serializable) (root, query, builder) -> builder.and(
            builder.lessThan(root.get(TrashBinEntryDatabaseEntity_.deletedAt), expirationDate.getDate()),
            root.get(TrashBinEntryDatabaseEntity_.state).in(TrashBinEntryState.inTrashBin())
        );
    }

    static class DomainModelMapper {
        /**
         * Every actor type other than SYSTEM is rebuilt as a user, so such a row needs a user id
         * and a parseable email. Only the readable original path has a fallback,
         * DataroomContentPath.NA; the name, the email and the UUID path are read with get().
         */
        private TrashBinEntry map(TrashBinEntryDatabaseEntity databaseEntity) {
            Actor deletedBy = databaseEntity.getDeletedByActor().equals(TrashBinActorType.SYSTEM)
                ? new SystemActor()
                : new UserActor(
                    SecutransferUserId.from(databaseEntity.getDeletedById()),
                    SecutransferUserEmail.from(databaseEntity.getDeletedByUserEmail())
                        .get(),
                    databaseEntity.getDeletedByDisplayName()
                );
            return TrashBinEntry.reconstitute(
                DeletionId.from(databaseEntity.getDeletionId()),
                UniformPreciseTime.from(databaseEntity.getDeletedAt()),
                DeletedBy.from(deletedBy),
                new DeletedEntity(
                    new DeletedEntityId(databaseEntity.getDeletedEntityId()),
                    databaseEntity.getEntityType(),
                    FileSystemCompatibleName.from(databaseEntity.getEntityName()).get(),
                    DataroomContentPath.from(databaseEntity.getOriginalPath()).getOrElse(DataroomContentPath.NA),
                    DataroomContentPath.from(databaseEntity.getOriginalUuidPath()).get()
                ),
                databaseEntity.getState()
            );
        }
    }
}
