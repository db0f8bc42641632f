/*
 * JPA static metamodel for DataroomDatabaseEntity. It gives type-checked attribute handles for
 * Criteria queries and string constants for attribute names. Because of @StaticMetamodel, the JPA
 * provider fills the volatile static fields at bootstrap, and they are null before that.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomState;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(DataroomDatabaseEntity.class)
@SuppressWarnings({"ALL"})
public abstract class DataroomDatabaseEntity_ {

    // Each constant must equal the entity's Java field name, not its column name. For example,
    // DATAROOM_ID is dataroomId, while the column is DATAROOMID.
    public static final String ID = "id";
    public static final String CREATED_AT = "createdAt";
    public static final String DATAROOM_ID = "dataroomId";
    public static final String NAME = "name";
    public static final String CREATED_BY_SECUTRANSFER_USER_ID = "createdBySecutransferUserId";
    public static final String ENCRYPTED = "encrypted";
    public static final String DELETION_PERIOD = "deletionPeriod";
    public static final String STATE = "state";
    public static final String DELETION_ID = "deletionId";

    public static volatile EntityType<DataroomDatabaseEntity> class_;

    // Attribute types mirror the entity fields, boxed where the field is primitive: long id
    // becomes Long and boolean encrypted becomes Boolean. A field added to or retyped in the
    // entity needs a matching change here.
    public static volatile SingularAttribute<DataroomDatabaseEntity, Long> id;
    public static volatile SingularAttribute<DataroomDatabaseEntity, Instant> createdAt;
    public static volatile SingularAttribute<DataroomDatabaseEntity, UUID> dataroomId;
    public static volatile SingularAttribute<DataroomDatabaseEntity, String> name;
    public static volatile SingularAttribute<DataroomDatabaseEntity, UUID> createdBySecutransferUserId;
    public static volatile SingularAttribute<DataroomDatabaseEntity, Boolean> encrypted;
    public static volatile SingularAttribute<DataroomDatabaseEntity, Integer> deletionPeriod;
    public static volatile SingularAttribute<DataroomDatabaseEntity, DataroomState> state;
    public static volatile SingularAttribute<DataroomDatabaseEntity, UUID> deletionId;
}
