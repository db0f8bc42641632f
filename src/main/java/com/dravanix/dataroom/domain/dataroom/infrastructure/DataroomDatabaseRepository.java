/*
 * Adapts the JPA repository of dataroom entities to the domain's Datarooms and FindDataroomName
 * ports. Every read runs a query on DataroomEntityRepository and turns each row into a Dataroom
 * through DomainModelMapper, which also attaches the mandatory deletion period from settings.
 * Every write goes through trigger, which hands the event to AuditedTrigger together with persist
 * as the writer and DataroomAuditEvents::of as the audit factory. persist picks a handler by the
 * event's concrete type. Except for creation, each handler loads the entity by its UUID, changes
 * its fields, saves it and returns the mapped result. A handler for an existing dataroom throws if
 * the id is unknown.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.commons.model.ContentNameLikePattern;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAccessGranted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomCreated;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRenamed;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRestored;
import com.dravanix.dataroom.domain.dataroom.model.DataroomSoftDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomState;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodAdded;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodRemoved;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodUpdated;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.settings.shared.GetMandatoryDeletionPeriodService;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

/**
 * Only code in the same package can build the repository, through the generated package-private
 * constructor, so the three collaborators below are supplied there.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DataroomDatabaseRepository implements Datarooms, FindDataroomName
{
    private final DataroomEntityRepository dataroomEntityRepository;

    private final AuditedTrigger               auditedTrigger;
    /**
     * Reads and writes share this mapper, so every returned Dataroom goes through the same
     * validation of name and deletion period.
     */
    private final DomainModelMapper            domainModelMapper;

    @Override
    public Optional<Dataroom> findBy(DataroomId dataroomId) {
        return dataroomEntityRepository.findByDataroomId(dataroomId.getId())
                                       .map(domainModelMapper::map);
    }

    @Override
    public List<Dataroom> findByIdList(List<DataroomId> dataroomIds) {
        // Rows come back sorted by the internal Long primary key, not in the order of dataroomIds.
        // Ids with no row are left out, and a repeated id still yields one row, because the query
        // uses SQL IN.
        return dataroomEntityRepository.findAllByDataroomIdInOrderByIdAsc(dataroomIds.stream()
                                                                                     .map(DataroomId::getId)
                                                                                     .toList())
                                       .stream()
                                       .map(domainModelMapper::map)
                                       .toList();
    }

    @Override
    public List<Dataroom> findAvailablePageForWhichSecutransferUserHasAccess(SecutransferUserId secutransferUserId, Pageable pageable) {
        // The query returns only AVAILABLE datarooms. The Pageable's page, size and sort are
        // applied by Spring Data to that query.
        return dataroomEntityRepository.findAllAvailableForWhichUserHasAnAssignedAccessRole(secutransferUserId.getId(), pageable)
                                       .stream()
                                       .map(domainModelMapper::map)
                                       .toList();
    }

    @Override
    public List<Dataroom> findAllDataroomsForWhichSecutransferUserHasAccess(SecutransferUserId secutransferUserId, boolean encrypted) {
        // Unlike the paged variant, this query has no state filter, so it can also return DELETED
        // datarooms that match the encrypted flag.
        return dataroomEntityRepository.findAllDataroomsForWhichSecutransferUserHasAccess(secutransferUserId.getId(), encrypted)
                                       .stream()
                                       .map(domainModelMapper::map)
                                       .toList();
    }

    @Override
    public boolean exists(DataroomId dataroomId) {
        return dataroomEntityRepository.existsByDataroomId(dataroomId.getId());
    }

    @Override
    public boolean existsWithDeletionId(DeletionId deletionId) {
        return dataroomEntityRepository.existsByDeletionId(deletionId.getId());
    }

    @Override
    public long getTotalCount() {
        // Counts every row, soft-deleted ones included; getTotalAvailableCount counts only
        // AVAILABLE rows.
        return dataroomEntityRepository.count();
    }

    @Override
    public long getTotalAvailableCount() {
        return dataroomEntityRepository.countAvailable();
    }

    @Override
    public long countAvailableByNamePattern(String namePattern) {
        // The raw pattern is escaped before it reaches the LIKE query, which declares '/' as its
        // escape character.
        return dataroomEntityRepository.countAvailableByNamePattern(ContentNameLikePattern.escapeLiteral(namePattern));
    }

    @Override
    public List<Dataroom> findAll(Pageable pageable) {
        // Only a paged request whose page size is exactly Integer.MAX_VALUE runs through q.page,
        // which also issues a count query. Any other request, unpaged ones included, runs through
        // q.slice. Either way only the content list is kept and mapped.
        return dataroomEntityRepository.findBy(Specification.unrestricted(), q -> pageable.isPaged() && pageable.getPageSize() == Integer.MAX_VALUE ? q.page(pageable) : q.slice(pageable))
                                       .getContent()
                                       .stream()
                                       .map(domainModelMapper::map)
                                       .toList();
    }

    @Override
    public Optional<FileSystemCompatibleName> findDataroomName(DataroomId dataroomId) {
        // Loads and maps the whole dataroom, including the mandatory deletion period lookup, only
        // to read its name.
        return findBy(dataroomId).map(Dataroom::getName);
    }

    @Override
    public Dataroom trigger(DataroomEvent dataroomEvent) {
        // The returned Dataroom is whatever the chosen persist handler produced.
        return auditedTrigger.trigger(dataroomEvent, this::persist, DataroomAuditEvents::of);
    }

    private Dataroom persist(DataroomEvent dataroomEvent) {
        // A vavr Match with no matching Case throws MatchError, so an event type added to
        // DataroomEvent also needs a Case here.
        return Match(dataroomEvent).of(
                Case($(instanceOf(DataroomCreated.class)), this::createDataroom),
                Case($(instanceOf(DataroomRestored.class)), this::restoreDataroom),
                Case($(instanceOf(DataroomDeleted.class)), this::deleteDataroom),
                Case($(instanceOf(DataroomRenamed.class)), this::renameDataroom),
                Case($(instanceOf(DataroomAccessGranted.class)), this::grantAccess),
                Case($(instanceOf(DataroomDeletionPeriodAdded.class)), this::addDeletionPeriod),
                Case($(instanceOf(DataroomDeletionPeriodUpdated.class)), this::updateDeletionPeriod),
                Case($(instanceOf(DataroomDeletionPeriodRemoved.class)), this::removeDeletionPeriod),
                Case($(instanceOf(DataroomSoftDeleted.class)), this::softDeleteDataroom)
        );
    }

    private Dataroom createDataroom(DataroomCreated dataroomCreated) {
        // A new dataroom always starts AVAILABLE and without a deletionId. Its deletion period is
        // stored as the event gives it.
        DataroomDatabaseEntity dataroomDatabaseEntity = new DataroomDatabaseEntity(
                dataroomCreated.getCreatedAt(),
                DataroomId.from(dataroomCreated.getDataroomId()),
                dataroomCreated.getDataroomName(),
                SecutransferUserId.from(dataroomCreated.getCreatedBySecutransferUser()),
                dataroomCreated.isEncrypted(),
                dataroomCreated.getDeletionPeriod(),
                DataroomState.AVAILABLE
        );
        // Mapping the instance returned by save, rather than the one built above, reflects
        // whatever the persistence layer set on save.
        DataroomDatabaseEntity createdDataroom = dataroomEntityRepository.save(dataroomDatabaseEntity);
        return domainModelMapper.map(createdDataroom);
    }

    /**
     * Fails with IllegalStateException for an unknown id, where the other handlers use
     * IllegalArgumentException.
     */
    public Dataroom restoreDataroom(DataroomRestored dataroomRestored) {
        DataroomDatabaseEntity dataroomDatabaseEntity = dataroomEntityRepository.findByDataroomId(dataroomRestored.getDataroomId())
                                                                                .orElseThrow(() -> new IllegalStateException("Could not restore dataroom with id %s since it does not exist!".formatted(dataroomRestored.getDataroomId())));

        dataroomDatabaseEntity.state = DataroomState.AVAILABLE;
        // Clearing the deletionId detaches the dataroom from the deletion that soft-deleted it, so
        // existsWithDeletionId no longer finds it by that id.
        dataroomDatabaseEntity.deletionId = null;

        DataroomDatabaseEntity updatedDataroom = dataroomEntityRepository.save(dataroomDatabaseEntity);
        return domainModelMapper.map(updatedDataroom);
    }

    private Dataroom deleteDataroom(DataroomDeleted dataroomDeleted) {
        var databaseDataroom = dataroomEntityRepository.findByDataroomId(dataroomDeleted.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Dataroom with id %s could not be deleted since it does not exist!".formatted(dataroomDeleted.getDataroomId())));

        // This is a hard delete. The entity object stays in memory, so the mapping below returns
        // the dataroom's last stored state.
        dataroomEntityRepository.delete(databaseDataroom);
        return domainModelMapper.map(databaseDataroom);
    }

    private Dataroom renameDataroom(DataroomRenamed dataroomRenamed) {
        DataroomDatabaseEntity dataroomDatabaseEntity = dataroomEntityRepository.findByDataroomId(dataroomRenamed.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Dataroom with id %s could not be renamed since it does not exist!".formatted(dataroomRenamed.getDataroomId())));

        // The entity stores the plain string. The mapper validates it again through
        // FileSystemCompatibleName.from when the entity is read back.
        dataroomDatabaseEntity.name = dataroomRenamed.getDataroomName().getName();
        var updatedDataroom = dataroomEntityRepository.save(dataroomDatabaseEntity);

        return domainModelMapper.map(updatedDataroom);
    }

    /**
     * Nothing on the entity changes. The lookup only makes an unknown id fail, and the dataroom is
     * returned as stored.
     */
    private Dataroom grantAccess(DataroomAccessGranted dataroomAccessGranted) {
        DataroomDatabaseEntity dataroomDatabaseEntity = dataroomEntityRepository.findByDataroomId(dataroomAccessGranted.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Access to Dataroom with id %s could not be granted since it does not exist!".formatted(dataroomAccessGranted.getDataroomId())));

        return domainModelMapper.map(dataroomDatabaseEntity);
    }

    private Dataroom addDeletionPeriod(DataroomDeletionPeriodAdded dataroomDeletionPeriodUpdated) {
        var ref = dataroomEntityRepository.findByDataroomId(dataroomDeletionPeriodUpdated.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Adding the deletion period to the dataroom with id %s could not be done since it does not exist!".formatted(dataroomDeletionPeriodUpdated.getDataroomId())));
        // Adding and updating store the new period the same way. They differ only in the event
        // type and the error message.
        return storeDeletionPeriod(ref, dataroomDeletionPeriodUpdated.getNewDeletionPeriodInDays());
    }

    private Dataroom updateDeletionPeriod(DataroomDeletionPeriodUpdated dataroomDeletionPeriodUpdated) {
        var ref = dataroomEntityRepository.findByDataroomId(dataroomDeletionPeriodUpdated.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Updating the deletion period to the dataroom with id %s could not be done since it does not exist!".formatted(dataroomDeletionPeriodUpdated.getDataroomId())));
        return storeDeletionPeriod(ref, dataroomDeletionPeriodUpdated.getNewDeletionPeriodInDays());
    }

    /**
     * No validation happens before the save. The map call afterwards runs DeletionPeriod.from on
     * the stored value and throws IllegalArgumentException if it is rejected.
     */
    private Dataroom storeDeletionPeriod(DataroomDatabaseEntity dataroom, Integer newDeletionPeriodInDays) {
        dataroom.deletionPeriod = newDeletionPeriodInDays;
        var dataroomEntity = dataroomEntityRepository.save(dataroom);
        return domainModelMapper.map(dataroomEntity);
    }

    private Dataroom removeDeletionPeriod(DataroomDeletionPeriodRemoved dataroomDeletionPeriodRemoved) {
        DataroomDatabaseEntity dataroomDatabaseEntity = dataroomEntityRepository.findByDataroomId(dataroomDeletionPeriodRemoved.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Removing the deletion period from the dataroom with id %s could not be done since it does not exist!".formatted(dataroomDeletionPeriodRemoved.getDataroomId())));

        // A null column means the dataroom has no own period; the mapper turns it into
        // Optional.empty().
        dataroomDatabaseEntity.deletionPeriod = null;
        var dataroomEntity = dataroomEntityRepository.save(dataroomDatabaseEntity);

        return domainModelMapper.map(dataroomEntity);
    }

    @Override
    public Optional<Boolean> isEncrypted(DataroomId dataroomId) {
        // Reads only the encrypted column. The result is empty when no dataroom has this id.
        return dataroomEntityRepository.isEncrypted(dataroomId.getId());
    }

    public Dataroom softDeleteDataroom(DataroomSoftDeleted dataroomSoftDeleted) {
        var databaseDataroom = dataroomEntityRepository.findByDataroomId(dataroomSoftDeleted.getDataroomId())
                .orElseThrow(() -> new IllegalArgumentException("Dataroom with id %s could not be deleted since it does not exist!".formatted(dataroomSoftDeleted.getDataroomId())));

        databaseDataroom.state = DataroomState.DELETED;
        // The deletionId comes from the event's trigger. It links the dataroom to that deletion,
        // which existsWithDeletionId queries and restoreDataroom clears again.
        databaseDataroom.deletionId = dataroomSoftDeleted.getTrigger().getDeletionId().getId();
        dataroomEntityRepository.save(databaseDataroom);

        return domainModelMapper.map(databaseDataroom);
    }

    /**
     * Turns database rows into domain Datarooms, rejecting stored values that no longer validate.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper
    {
        private final GetMandatoryDeletionPeriodService getMandatoryDeletionPeriodService;

        Dataroom map(DataroomDatabaseEntity dataroomDatabaseEntity) {
            var createdAt = UniformPreciseTime.from(dataroomDatabaseEntity.createdAt);
            var dataroomId = DataroomId.from(dataroomDatabaseEntity.dataroomId);

            var fileSystemCompatibleName = FileSystemCompatibleName.from(dataroomDatabaseEntity.name);
            var createdBySecutransferUser = SecutransferUserId.from(dataroomDatabaseEntity.createdBySecutransferUserId);
            var encrypted = dataroomDatabaseEntity.encrypted;
            // Example: a null column gives Optional.empty(). A stored value that
            // DeletionPeriod.from rejects throws IllegalArgumentException naming the value and the
            // dataroom id.
            Optional<DeletionPeriod> deletionPeriod = dataroomDatabaseEntity.deletionPeriod != null
                    ? Optional.of(DeletionPeriod.from(dataroomDatabaseEntity.deletionPeriod)
                        .getOrElseThrow(() -> new IllegalArgumentException("Deletion period '%d' is not valid for the dataroom with id %s!".formatted(dataroomDatabaseEntity.deletionPeriod, dataroomId.getId()))))
                    : Optional.empty();
            // The settings service is called once per mapped entity, so a list of n rows triggers
            // n lookups.
            Optional<DeletionPeriod> mandatoryDeletionPeriod = getMandatoryDeletionPeriodService.getMandatoryDeletionPeriod();

            // An invalid stored name throws IllegalArgumentException with the validation reasons.
            // It does not yield a partly built Dataroom.
            return Dataroom.from(
                    createdAt,
                    dataroomId,
                    fileSystemCompatibleName.getOrElseThrow(rv -> new IllegalArgumentException("Could not map name to dataroom domain model, reason(s): %s".formatted(rv.toString()))),
                    createdBySecutransferUser,
                    encrypted,
                    deletionPeriod,
                    mandatoryDeletionPeriod,
                    dataroomDatabaseEntity.state
            );
        }
    }
}
