/*
 * Reports which users lack a per-file encrypted key row for one file, for users under one folder,
 * for users across several datarooms, and for one user in one dataroom. The file query is JPQL and
 * returns UUIDs directly. The folder and dataroom queries are native SQL returning Object arrays,
 * so binary UUID columns pass through bytesToUUID and flag columns through toBoolean before
 * becoming MissingKeyInfo. The single-dataroom check delegates to MissingKeyQueries_ as a
 * cacheable query.
 */
package com.dravanix.dataroom.domain.missingkeys.infrastructure;

import com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole.AssignedAccessRoleEntityRepository;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.dataroom.domain.missingkeys.model.MissingKeyInfo;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Database-backed lookups of users that are missing file encryption keys.
 */
@Repository
@RequiredArgsConstructor
public class MissingKeysDatabaseRepository implements MissingKeys {


    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The first branch takes role holders on the default folder of the file's dataroom. The second
     * takes role holders on any folder the closure table lists as an ancestor of the file's
     * parent. Both keep only users with a SecuPass row and no key row for the file, so the left
     * join leaves ufek.id null, and UNION drops users found by both branches.
     */
    private static final String FIND_USER_IDS_WITH_MISSING_KEYS_FOR_FILE_FOLDER_SHARING_ENABLED = """
              SELECT aar.toSecutransferUserId FROM FileDatabaseEntity f
                JOIN AssignedAccessRoleDatabaseEntity aar ON aar.forDataroomId = f.containingDataroom AND aar.forFolderId = :defaultFolderId
                JOIN SecuPassDatabaseEntity s ON s.useruuid = aar.toSecutransferUserId
                LEFT JOIN UserFileEncryptedKeyDatabaseEntity ufek ON ufek.fileuuid = f.fileId AND ufek.useruuid = aar.toSecutransferUserId
                WHERE ufek.id is null AND f.fileId = :fileId
              UNION
              SELECT aar.toSecutransferUserId FROM FileDatabaseEntity f
                JOIN AssignedAccessRoleDatabaseEntity aar ON aar.forFolderId IN (
                  SELECT fc.ancestorFolderId FROM FolderClosureDatabaseEntity fc
                  WHERE fc.descendantFolderId = f.parentId
                )
                JOIN SecuPassDatabaseEntity s ON s.useruuid = aar.toSecutransferUserId
                LEFT JOIN UserFileEncryptedKeyDatabaseEntity ufek ON ufek.fileuuid = f.fileId AND ufek.useruuid = aar.toSecutransferUserId
                WHERE ufek.id is null AND f.fileId = :fileId
            """;

    /**
     * Yields one row per distinct user among :userIds who holds a role on exactly :folderId and
     * has a SecuPass row; other users get no row. keysMissing is true once a single accessible or
     * shared file under the folder, per the closure table, has no key row for that user.
     */
    private static final String IS_KEY_MISSING_FOR_USERS_IN_FOLDER = """
                SELECT
                    aa.userId      AS userId,
                    EXISTS (
                        SELECT 1
                        FROM FILEDATABASEENTITY f
                                 JOIN FOLDERCLOSURE fc ON f.parentId = fc.descendantFolderId
                        WHERE f.state IN ('ACCESSIBLE', 'SHARED')
                          AND fc.ancestorFolderId = aa.forFolderId
                          AND NOT EXISTS (
                            SELECT 1
                            FROM USERFILEENCRYPTEDKEY u WHERE u.useruuid = aa.userId AND u.fileuuid = f.fileId
                        )
                    ) AS keysMissing
                FROM (
                     SELECT DISTINCT aar.toSecutransferUserId AS userId,
                                     aar.forFolderId AS forFolderId
                     FROM ASSIGNEDACCESSROLEDATABASEENTITY aar
                        JOIN SECUPASS s ON s.useruuid = aar.toSecutransferUserId
                     WHERE aar.forFolderId = :folderId AND aar.toSecutransferUserId IN :userIds
                ) aa;
            """;


    /**
     * Per dataroom, it counts accessible or shared files and pairs that count with the distinct
     * role holders among :userIds. It then left-joins how many distinct files each of those users
     * holds keys for. A null key count or an unequal count marks keys as missing: 4 files and 3
     * keys gives true. HAVING keeps only such rows, and a dataroom with no accessible or shared
     * files yields none.
     */
    private static final String FIND_MISSING_KEYS_FOR_USERS = """
              SELECT
                  aa.FORDATAROOMID as forDataroomId,
                  aa.userId as userId,
                  (ufe.key_count IS NULL OR files.totalFiles != ufe.key_count) AS missingKeys
              FROM (
                  SELECT
                      CONTAININGDATAROOM,
                      COUNT(*) AS totalFiles
                  FROM FILEDATABASEENTITY
                  WHERE STATE IN ('ACCESSIBLE', 'SHARED')
                    AND CONTAININGDATAROOM IN :dataroomIds
                  GROUP BY CONTAININGDATAROOM
              ) files
              JOIN (
                  SELECT DISTINCT TOSECUTRANSFERUSERID AS userId, FORDATAROOMID
                  FROM ASSIGNEDACCESSROLEDATABASEENTITY
                  WHERE FORDATAROOMID IN :dataroomIds
                    AND TOSECUTRANSFERUSERID IN :userIds
              ) aa
                  ON aa.FORDATAROOMID = files.CONTAININGDATAROOM
              LEFT JOIN (
                  SELECT
                      f.CONTAININGDATAROOM,
                      u.USERUUID AS userId,
                      COUNT(DISTINCT u.FILEUUID) AS key_count
                  FROM USERFILEENCRYPTEDKEY u
                  JOIN FILEDATABASEENTITY f ON f.FILEID = u.FILEUUID
                  WHERE f.STATE IN ('ACCESSIBLE', 'SHARED')
                    AND f.CONTAININGDATAROOM IN :dataroomIds
                    AND u.USERUUID IN :userIds
                  GROUP BY f.CONTAININGDATAROOM, u.USERUUID
              ) ufe
                  ON ufe.CONTAININGDATAROOM = aa.FORDATAROOMID
                 AND ufe.userId = aa.userId
              HAVING missingKeys;
            """;


    /**
     * Paging applies to the deduplicated union: the Pageable offset becomes the first result and
     * the page size becomes the row limit.
     */
    @Override
    public List<SecutransferUserId> findUserIdsWithMissingKeysForFileFolderSharingEnabled(final FileId fileId, Pageable pageable) {
        return entityManager.createQuery(FIND_USER_IDS_WITH_MISSING_KEYS_FOR_FILE_FOLDER_SHARING_ENABLED, UUID.class)
                .setParameter("fileId", fileId.getId())
                .setParameter("defaultFolderId", AssignedAccessRoleEntityRepository.DEFAULT_FOLDER_ID)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize())
                .getResultList().stream()
                .map(SecutransferUserId::from)
                .toList();
    }
    /**
     * Each MissingKeyInfo carries the folderId argument in its first slot. Rows with a null user
     * column are dropped.
     */
    @Override
    public List<MissingKeyInfo> isKeyMissingForUsersInFolder(final UUID folderId, final Set<UUID> userIds) {
        return ((List<Object[]>) entityManager.createNativeQuery(IS_KEY_MISSING_FOR_USERS_IN_FOLDER, Object[].class)
                .setParameter("folderId", folderId)
                .setParameter("userIds", userIds)
                .getResultList()).stream()
                .filter(os -> os[0] != null)
                .map(os -> {
                    // The native query returns the user column as raw bytes, so it is decoded
                    // rather than cast.
                    UUID userUuid = bytesToUUID((byte[]) os[0]);
                    return new MissingKeyInfo(
                            folderId,
                            SecutransferUserId.from(userUuid),
                            toBoolean(os[1])
                    );
                }).toList();
    }

    /**
     * Normalizes the flag whatever type the driver returns. Null is false, a Boolean is used as
     * is, and any nonzero number such as 2 is true. Anything else is true only if its text parses
     * as true, ignoring case.
     */
    private boolean toBoolean(Object result) {
        return switch (result) {
            case null -> false;
            case Boolean b             -> b;
            case Number n              -> n.intValue() != 0;
            default                    -> Boolean.parseBoolean(result.toString());
        };
    }

    /**
     * Reads the first 8 bytes big-endian as the high half and the next 8 bytes as the low half.
     * Fewer than 16 bytes throws BufferUnderflowException, and extra bytes are ignored.
     */
    private UUID bytesToUUID(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        long mostSignificantBits = buffer.getLong();   // first 8 bytes
        long leastSignificantBits = buffer.getLong();  // next 8 bytes
        return new UUID(mostSignificantBits, leastSignificantBits);
    }


    /**
     * Columns are read by position as dataroom, user and flag. Users whose keys are complete are
     * absent from the result rather than returned as false, because the SQL already drops them.
     */
    @Override
    public List<MissingKeyInfo> findMissingKeysForUsers(final Set<UUID> dataroomIds, final Set<UUID> userIds) {
        return ((List<Object[]>) entityManager.createNativeQuery(FIND_MISSING_KEYS_FOR_USERS, Object[].class)
                .setParameter("dataroomIds", dataroomIds)
                .setParameter("userIds", userIds)
                .getResultList()).stream()
                .filter(os -> os[1] != null)
                .map(os -> {
                    UUID dataroomId = bytesToUUID((byte[]) os[0]);
                    UUID userUuid = bytesToUUID((byte[]) os[1]);
                    return new MissingKeyInfo(
                            dataroomId,
                            SecutransferUserId.from(userUuid),
                            toBoolean(os[2])
                    );
                }).toList();
    }

    @Override
    public boolean isKeyMissingForUserInDataroom(final DataroomId dataroomId,
                                                 final SecutransferUserId secutransferUserId) {
        // With no GROUP BY, the aggregate always returns exactly one row for getSingleResult. The
        // cacheable hint lets Hibernate's query cache answer repeated calls for the same pair.
        return MissingKeyQueries_.isKeyMissingForUserInDataroom(entityManager, dataroomId.getId(), secutransferUserId.getId())
                .setHint("org.hibernate.cacheable", "true")
                .getSingleResult();
    }
}
