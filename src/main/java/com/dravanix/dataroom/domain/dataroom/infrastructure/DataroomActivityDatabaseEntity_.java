/*
 * JPA static metamodel for the activity entity, for use in Criteria queries with type checking
 * instead of raw field names. The String constants give each persistent attribute's name as text.
 * The volatile static attributes are filled by the persistence provider when the persistence unit
 * starts. Until then they are null, so they must not be read during class initialisation.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.file.model.DataroomActivityType;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

/**
 * The annotation ties this metamodel to the entity. The provider uses it to find which static
 * fields to fill.
 */
@StaticMetamodel(DataroomActivityDatabaseEntity.class)
public abstract class DataroomActivityDatabaseEntity_ {
    /**
     * Each constant must match the entity's Java field name exactly, not its column name. Renaming
     * a field without updating its constant breaks any query that uses the string.
     */
    public static final String ID = "id";

    public static final String DATAROOM_ID = "dataroomId";

    public static final String DATAROOM_NAME = "dataroomName";

    public static final String HAPPENED_AT = "happenedAt";

    public static final String USER_ID = "userId";

    public static final String USER_EMAIL = "userEmail";

    public static final String FIRST_NAME = "firstName";

    public static final String LAST_NAME = "lastName";

    public static final String TYPE = "type";

    public static final String PREVIOUS_VALUE = "previousValue";

    public static final String NEW_VALUE = "newValue";

    /**
     * Describes the entity type as a whole, for example when a query needs the root type.
     */
    public static volatile EntityType<DataroomActivityDatabaseEntity> class_;

    /**
     * Typed as Long because generics need the boxed type, even though the entity field is a
     * primitive long.
     */
    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, Long> id;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, UUID> dataroomId;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> dataroomName;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, Instant> happenedAt;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, UUID> userId;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> userEmail;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> firstName;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> lastName;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, DataroomActivityType> type;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> previousValue;

    public static volatile SingularAttribute<DataroomActivityDatabaseEntity, String> newValue;
}
