/*
 * Builds native SQL fragments for listing what sits directly under one parent: one SELECT for
 * files and one for folders. Both append to a caller-supplied StringBuilder and emit the same
 * fifteen columns in the same order, so their rows share one shape. Neither method binds :parent,
 * so the caller must put it into the parameter map. The file query can also keep only files that
 * have an encrypted key row for one given user.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import com.dravanix.util.NativeQueryUtil;

import java.util.Map;
import java.util.UUID;

final class VisibleDataroomContentQuery {

    /**
     * Sorting by name alone would leave equal names in no fixed order; UUID as the second key
     * makes the order fully determined when names repeat.
     */
    static final String DEFAULT_ORDER = "name ASC, UUID ASC";

    private VisibleDataroomContentQuery() {
    }

    /**
     * withEncryption switches three coupled pieces together: the userUuid parameter, the join to
     * USERFILEENCRYPTEDKEY and the user filter. Because they always change together, the SQL never
     * references :userUuid unless the map holds it.
     */
    static void appendFiles(StringBuilder sql, Map<String, Object> params, boolean withEncryption, UUID userId) {
        if (withEncryption) {
            params.put("userUuid", NativeQueryUtil.asBytes(userId));
        }

        sql.append("SELECT\n");
        sql.append("  UUID,\n");
        sql.append("  name,\n");
        sql.append("  size,\n");
        sql.append("  contentSize,\n");
        sql.append("  sharer,\n");
        sql.append("  state,\n");
        sql.append("  lastModified,\n");
        sql.append("  type,\n");
        sql.append("  sharedAt,\n");
        sql.append("  madeAccessibleAt,\n");
        sql.append("  parent,\n");
        sql.append("  dataroomId,\n");
        sql.append("  reviewResult,\n");
        sql.append("  fileVersionSetId,\n");
        sql.append("  fileVersion\n");
        sql.append("FROM (\n");
        sql.append("  SELECT\n");
        sql.append("    FileId as UUID,\n");
        sql.append("    file.name,\n");
        sql.append("    size,\n");
        sql.append("    contentSize,\n");
        sql.append("    sharer,\n");
        sql.append("    file.state,\n");
        sql.append("    filesystemlastmodified as lastModified,\n");
        sql.append("    'FILE' as type,\n");
        sql.append("    sharedAt,\n");
        sql.append("    madeAccessibleAt,\n");
        sql.append("    parentID as parent,\n");
        sql.append("    containingDataroom as dataroomId,\n");
        sql.append("    reviewresult as reviewResult,\n");
        sql.append("    file.fileVersionSetId as fileVersionSetId,\n");
        sql.append("    file.fileVersion as fileVersion,\n");
        // Ranks each version set newest first, with FILEID breaking ties, and the outer WHERE rn =
        // 1 keeps one row per set. Example: versions 1, 2 and 3 of one set rank 3, 2 and 1, so
        // only version 3 is returned. Ranking runs after the inner WHERE, so the newest version
        // wins only among files that pass the state, parent and key filters.
        sql.append("    ROW_NUMBER() OVER (PARTITION BY file.FILEVERSIONSETID ORDER BY file.FILEVERSION DESC, file.FILEID ASC) as rn\n");
        sql.append("  FROM FILEDATABASEENTITY file\n");
        if (withEncryption) {
            sql.append("  LEFT JOIN USERFILEENCRYPTEDKEY ufek on ufek.FILEUUID = file.FILEID ");
        }
        sql.append("  WHERE\n");
        sql.append("  file.STATE IN ('ACCESSIBLE','SHARED')\n");
        sql.append("  AND file.PARENTID = :parent\n");
        if (withEncryption) {
            sql.append("  AND (ufek.USERUUID = :userUuid )\n");
        }
        sql.append(") content\n");
        sql.append("WHERE rn = 1\n");
    }

    /**
     * Folder rows carry no file data, so the size columns are 0 and the file-only columns are
     * null. createdate fills madeAccessibleAt so folders still have a timestamp in that column.
     * Folders in every STATUS except DELETED are returned.
     */
    static void appendFolders(StringBuilder sql) {
        sql.append("      SELECT\n");
        sql.append("        FolderId as UUID,\n");
        sql.append("        name,\n");
        sql.append("        0 as size,\n");
        sql.append("        0 as contentSize,\n");
        sql.append("        createdBySecutransferUserId as sharer,\n");
        sql.append("        null as state,\n");
        sql.append("        LASTMODIFIED as lastModified,\n");
        sql.append("        'FOLDER' as type,\n");
        sql.append("        null as sharedAt,\n");
        sql.append("        createdate as madeAccessibleAt,\n");
        sql.append("        parentId as parent,\n");
        sql.append("        dataroomId as dataroomId,\n");
        sql.append("        null as reviewResult,\n");
        sql.append("        null as fileVersionSetId,\n");
        sql.append("        null as fileVersion\n");
        sql.append("      FROM FOLDERDATABASEENTITY folder\n");
        sql.append("      WHERE PARENTID = :parent\n");
        sql.append("        AND STATUS != 'DELETED'\n");
    }
}
