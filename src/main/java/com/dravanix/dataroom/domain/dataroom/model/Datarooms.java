/*
 * Repository port for datarooms: lookups by id, paged and per-user listings, counts, and trigger,
 * which applies a DataroomEvent and returns the resulting Dataroom. The use cases in this package
 * share one sequence: findBy, ask the loaded aggregate for an event, then pass that event to
 * trigger. Nothing is written unless an event reaches trigger.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;

public interface Datarooms {

    Optional<Dataroom> findBy(DataroomId dataroomId);

    List<Dataroom> findByIdList(List<DataroomId> dataroomIdList);

    List<Dataroom> findAvailablePageForWhichSecutransferUserHasAccess(SecutransferUserId secutransferUserId, Pageable pageable);

    List<Dataroom> findAll(Pageable pageable);

    List<Dataroom> findAllDataroomsForWhichSecutransferUserHasAccess(SecutransferUserId secutransferUserId, boolean deleted);

    boolean exists(DataroomId dataroomId);

    boolean existsWithDeletionId(DeletionId deletionId);

    long getTotalCount();

    long getTotalAvailableCount();

    long countAvailableByNamePattern(String namePattern);

    Dataroom trigger(DataroomEvent dataroomEvent);

    Optional<Boolean> isEncrypted(DataroomId dataroomId);

}
