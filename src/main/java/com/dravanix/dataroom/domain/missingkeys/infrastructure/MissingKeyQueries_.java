/*
 * Builds the single-dataroom missing-key check as a typed JPA query on the caller's EntityManager,
 * binding both UUIDs to the HQL constant's named parameters. The repository sets its own hints and
 * executes the query.
 */
package com.dravanix.dataroom.domain.missingkeys.infrastructure;

import jakarta.annotation.Nonnull;
import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

/**
 * Static companion of {@code MissingKeyQueries} that builds its queries from an
 * {@link EntityManager}.
 *
 * <p>The HQL constant duplicates the {@code @HQL} annotation on
 * {@code MissingKeyQueries}.
 */
@StaticMetamodel(MissingKeyQueries.class)
public abstract class MissingKeyQueries_ {

    /**
     * It compares distinct accessible or shared files with distinct matching key rows: 5 files and
     * 3 keys gives 5 > 3, true. An unencrypted or unknown dataroom joins no rows, so 0 > 0 gives
     * false.
     */
    static final String IS_KEY_MISSING_FOR_USER_IN_DATAROOM_UUID_UUID = """
            select count(distinct f.id) > count(distinct u.id)
            from DataroomDatabaseEntity d
            join FileDatabaseEntity f
              on d.dataroomId = f.containingDataroom and (f.state = 'ACCESSIBLE' or f.state = 'SHARED')
            left join com.dravanix.e2ee.domain.files.infrastructure.UserFileEncryptedKeyDatabaseEntity u
              on f.fileId = u.fileuuid and u.useruuid = :secutransferUserId
            where d.dataroomId = :dataroomId and d.encrypted = true
            """;

    /**
     * Builds a query returning {@code true} if the given user is missing keys for at least one
     * accessible or shared file in the given encrypted dataroom.
     */
    public static TypedQuery<Boolean> isKeyMissingForUserInDataroom(
            @Nonnull EntityManager entityManager, UUID dataroomId, UUID secutransferUserId) {
        // These parameter names must match the placeholders in the constant.
        return entityManager
                .createQuery(IS_KEY_MISSING_FOR_USER_IN_DATAROOM_UUID_UUID, Boolean.class)
                .setParameter("dataroomId", dataroomId)
                .setParameter("secutransferUserId", secutransferUserId);
    }
}
