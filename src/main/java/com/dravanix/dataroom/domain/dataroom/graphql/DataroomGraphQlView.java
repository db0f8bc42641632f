/*
 * Immutable GraphQL projection of a dataroom, built only through the three static from factories
 * because the all-args constructor is private. Each factory maps a different source onto the same
 * six fields: a full Dataroom fills every field, a changed-dataroom wrapper leaves deletionPeriod
 * null, and a path entity leaves createdAt at 0 with deletionPeriod and createdBy null. Lombok's
 * @NonNull makes the constructor reject a null id or name with a NullPointerException.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.commons.graphql.ParentGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.ChangedDataroomWithAccessWrapper;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomPathItemGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * Equality and hash code cover all six fields, which matters because the batch loaders use these
 * views as map keys; a view from a path entity (createdAt 0) and one from a full Dataroom with the
 * same id are distinct keys.
 */
@Value
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomGraphQlView implements DataroomPathItemGraphQlView, ParentGraphQlView {
    @NonNull
    String id;
    long createdAt;
    @NonNull
    String name;
    boolean encrypted;
    Integer deletionPeriod;
    UUID createdBy;
    
    /**
     * The deletion period is the relevant one in days when present, otherwise null; the id is the
     * UUID rendered as a string.
     */
    public static DataroomGraphQlView from(final Dataroom dataroom) {
        return new DataroomGraphQlView(
            dataroom.getId().getId().toString(),
            dataroom.getCreatedAt().getTime().toEpochMilli(),
            dataroom.getName().getName(),
            dataroom.isEncrypted(),
            dataroom.getRelevantDeletionPeriod()
                .map(DeletionPeriod::getDeletionPeriodInDays)
                .orElse(null),
            dataroom.getCreatedBySecutransferUser().getId());
    }

    /**
     * The id and creator are taken as already-extracted values from the wrapper, and
     * deletionPeriod is left null.
     */
    public static DataroomGraphQlView from(final ChangedDataroomWithAccessWrapper changedDataroom) {
        return new DataroomGraphQlView(
                changedDataroom.getDataroomId(),
                changedDataroom.getCreatedAt().getTime().toEpochMilli(),
                changedDataroom.getDataroomName(),
                changedDataroom.isEncrypted(),
                null,
                changedDataroom.getCreatedBySecutransferUser());
    }
    
    public static DataroomGraphQlView from(final DataroomPathEntity pathEntity) {
        return new DataroomGraphQlView(
            pathEntity.getUuid().toString(),
            0L,
            pathEntity.getName(),
            pathEntity.isEncrypted(),
            null,
            null);
    }
}
