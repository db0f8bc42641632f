package com.dravanix.dataroom.domain.missingkeys.infrastructure;

import jakarta.persistence.TypedQuery;

import java.util.UUID;

import org.hibernate.annotations.processing.HQL;

/**
 * Typed Hibernate {@code @HQL} finder interface for missing-key queries that span
 * dataroom, file and user key data.
 */
interface MissingKeyQueries {

    /**
     * Returns {@code true} if the given user is missing keys for at least one
     * accessible or shared file in the given encrypted dataroom.
     *
     * <p>A key is present when a {@code UserFileEncryptedKeyDatabaseEntity} row exists for
     * the {@code (fileuuid, useruuid)} pair. The query compares the count of accessible
     * files against the count of keys held by {@code secutransferUserId}; fewer
     * keys than files means at least one is missing.
     *
     * @param dataroomId         UUID of the dataroom to check
     * @param secutransferUserId UUID of the secutransfer user whose keys are under test
     */
    @HQL("""
            select count(distinct f.id) > count(distinct u.id)
            from DataroomDatabaseEntity d
            join FileDatabaseEntity f
              on d.dataroomId = f.containingDataroom and (f.state = 'ACCESSIBLE' or f.state = 'SHARED')
            left join com.dravanix.e2ee.domain.files.infrastructure.UserFileEncryptedKeyDatabaseEntity u
              on f.fileId = u.fileuuid and u.useruuid = :secutransferUserId
            where d.dataroomId = :dataroomId and d.encrypted = true
            """)
    TypedQuery<Boolean> isKeyMissingForUserInDataroom(UUID dataroomId, UUID secutransferUserId);
}
