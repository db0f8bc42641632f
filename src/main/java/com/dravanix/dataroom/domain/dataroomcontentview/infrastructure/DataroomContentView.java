/*
 * Reads dataroom listings straight from the database, using hand-built SQL run through a
 * NamedParameterJdbcTemplate. A content listing wraps the folder and file subqueries from
 * VisibleDataroomContentQuery in an outer select, then adds an optional name filter, an ORDER BY
 * and LIMIT/OFFSET before mapping the rows. A path listing walks the folder closure table up to
 * the dataroom. findFilePage ranks a file among the same visible content to work out its page.
 * Every query binds the parent id as :parent, and appendFiles also receives the parameter map.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import static com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.VisibleDataroomContentQuery.appendFiles;
import static com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.VisibleDataroomContentQuery.appendFolders;

import com.dravanix.dataroom.domain.commons.infrastructure.DatabaseViewService;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentReceiver;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.util.NativeQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Log4j2
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DataroomContentView implements DataroomContentReceiver {
    /**
     * This is the map key under which the parent id is bound, read in SQL as :parent.
     */
    public static final String PARENT = "parent";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final DatabaseViewService databaseViewService;

    /**
     * Closes the derived table that the caller opened, so the caller must first append the opening
     * select and the subqueries, and must also put limit and offset into paramMap. Ordering falls
     * back to name when the request is unsorted and always ends with UUID as a tiebreaker. This
     * keeps pages stable under LIMIT/OFFSET: two items both named "a" always come back in UUID
     * order, so neither can show up on two pages.
     */
    private List<DataroomContentItemEntity> getDataroomContentItemEntities(Sort sort, final Optional<String> contentName, final Map<String, Object> paramMap, final StringBuilder rawSqlBuilder, boolean isDataroomEncrypted) {
        rawSqlBuilder.append(" ) content ");
        if (contentName.isPresent()) {
            rawSqlBuilder.append(" where");
            paramMap.put("contentName", contentName.get().trim());
            // The name must match exactly after trimming; only letter case is ignored.
            rawSqlBuilder.append(" LOWER(name) = LOWER(:contentName) ");
        }
        if (sort.isUnsorted()) {
            sort = Sort.by("name");
        }
        // getOrderFor returns null only when UUID is not already a sort key, so the tiebreaker is
        // added at most once.
        if (sort.getOrderFor("UUID") == null) {
            sort = sort.and(Sort.by("UUID"));
        }
        databaseViewService.appendOrderBy(sort, rawSqlBuilder);

        rawSqlBuilder.append(" LIMIT :limit  OFFSET :offset");

        return this.namedParameterJdbcTemplate.query(rawSqlBuilder.toString(), paramMap, new DataroomContentItemMapper(isDataroomEncrypted));
    }

    @Override
    public List<DataroomContentItemEntity> listContentOfDataroomV2WithLookahead(final UUID parentId, final Pageable pagingEntrypoint, final Optional<DataroomContentType> type, final Optional<String> contentName, final SecutransferUserId userId, boolean isDataroomEncrypted) {
        int size = pagingEntrypoint.getPageSize();

        // fetch one extra item to find out whether another page follows
        if (size < Integer.MAX_VALUE) {
            // With a page size of 20 the query asks for 21 rows, and getting 21 back means another
            // page follows. The guard stops a size of Integer.MAX_VALUE from overflowing to
            // Integer.MIN_VALUE.
            size = size + 1;
        }

        return listContentOfDataroomV2(parentId, size, pagingEntrypoint, type, contentName, userId.getId(), isDataroomEncrypted);
    }

    /**
     * The type filter picks folders, files, or both joined by UNION ALL, so an empty Optional
     * lists everything. The offset comes from the Pageable, while the limit is the queryLimit
     * already adjusted by the caller.
     */
    private List<DataroomContentItemEntity> listContentOfDataroomV2(final UUID parentId, final int queryLimit, final Pageable pagingEntrypoint, final Optional<DataroomContentType> type, final Optional<String> contentName, @NonNull final UUID userId, boolean isDataroomEncrypted) {
        final byte[] parentN = NativeQueryUtil.asBytes(parentId);

        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(PARENT, parentN);
        paramMap.put("limit", queryLimit);
        paramMap.put("offset", pagingEntrypoint.getOffset());
        final StringBuilder raw_sql = new StringBuilder();

        raw_sql.append("Select  * from  (");

        if (type.isPresent() && type.get() == DataroomContentType.FOLDER) {
            appendFolders(raw_sql);
        } else if (type.isPresent() && type.get() == DataroomContentType.FILE) {
            appendFiles(raw_sql, paramMap, isDataroomEncrypted, userId);
        } else {
            appendFolders(raw_sql);
            raw_sql.append(" UNION ALL ");
            appendFiles(raw_sql, paramMap, isDataroomEncrypted, userId);
        }

        return getDataroomContentItemEntities(pagingEntrypoint.getSort(), contentName, paramMap, raw_sql, isDataroomEncrypted);
    }

    /**
     * Returns the chain from the dataroom at depth 0 down to parentId. The first branch takes the
     * ancestors of parentId from the closure table and sets depth to MAX(LEVEL)+1-LEVEL; for
     * levels 0, 1 and 2 the depths are 3, 2 and 1. The second branch adds the dataroom when
     * parentId is a folder, and the third adds it when parentId is the dataroom itself. Ordering
     * by DEPTH puts the dataroom first.
     */
    @Override
    public List<DataroomPathEntity> listPathToDataroom(final UUID parentId) {
        final byte[] parentN = NativeQueryUtil.asBytes(parentId);

        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(PARENT, parentN);

        return namedParameterJdbcTemplate.query(
                """
                 SELECT
                   *
                 FROM(
                     SELECT
                       f.FOLDERID ID,
                       NAME,
                       f.PARENTID PARENT_ID,
                       f.CREATEDATE CREATE_DATE,
                       null ENCRYPTED,
                       MAX(s.LEVEL) OVER() + 1 - s.LEVEL DEPTH
                     FROM
                       FOLDERDATABASEENTITY f
                       JOIN FOLDERCLOSURE s ON f.FOLDERID = s.ANCESTORFOLDERID
                     WHERE
                       s.DESCENDANTFOLDERID = :parent
                     UNION ALL
                     SELECT
                       d.DATAROOMID ID,
                       d.NAME NAME,
                       null PARENT_ID,
                       d.CREATEDAT CREATE_DATE,
                       d.ENCRYPTED ENCRYPTED,
                       0 DEPTH
                     FROM
                       DATAROOMDATABASEENTITY d
                       JOIN FOLDERDATABASEENTITY f ON f.DATAROOMID = d.DATAROOMID
                     WHERE
                       f.FOLDERID = :parent
                     UNION ALL
                     SELECT
                       d.DATAROOMID ID,
                       d.NAME NAME,
                       null PARENT_ID,
                       d.CREATEDAT CREATE_DATE,
                       d.ENCRYPTED ENCRYPTED,
                       0 DEPTH
                     FROM
                       DATAROOMDATABASEENTITY d
                     WHERE
                       d.DATAROOMID = :parent
                   ) path
                  ORDER BY
                   DEPTH
                """, paramMap, new DataroomContentPathMapper());
    }

    /**
     * Finds the zero-based page on which a file appears in the default name-then-UUID listing of
     * its parent, as the acting user sees it. The first query reads the file's parent and its
     * dataroom's encryption flag. The second numbers every visible item, starting from 0, and
     * keeps only the file's row. If either query returns nothing, USER_HAS_NO_ACCESS_TO_FILE is
     * thrown, so an unknown file and a hidden file are reported the same way.
     */
    @Override
    @SuppressWarnings("NullAway")
    public Integer findFilePage(@NonNull final UUID fileUUID, final Integer pageSize, @NonNull final SecutransferUserId actingUserId) {
        final var parameterSource = new HashMap<String, Object>();
        parameterSource.put("fileUUID", NativeQueryUtil.asBytes(fileUUID));
        final var fileContexts = this.namedParameterJdbcTemplate.query(
                """
                SELECT f.PARENTID, d.ENCRYPTED
                FROM FILEDATABASEENTITY f
                JOIN DATAROOMDATABASEENTITY d ON d.DATAROOMID = f.CONTAININGDATAROOM
                WHERE f.FILEID = :fileUUID
                """,
                parameterSource,
                (row, rowNum) -> new FileContext(
                        NativeQueryUtil.asUuid(row.getBytes("PARENTID")),
                        row.getBoolean("ENCRYPTED")
                )
        );
        if (fileContexts.isEmpty()) {
            throw noVisibleFile();
        }
        // Only the first matching row is used.
        final var fileContext = fileContexts.getFirst();

        // The same map is reused, so :fileUUID from the first query stays bound for the outer
        // WHERE of the second.
        parameterSource.put(PARENT, NativeQueryUtil.asBytes(fileContext.parentId()));

        // zero-based position of the file among the visible content in default order
        final var sql = new StringBuilder();
        sql.append("SELECT position FROM (");
        sql.append("SELECT UUID, ROW_NUMBER() OVER (ORDER BY ");
        // This ordering matches the default sort of the listing (name, then UUID, both ascending),
        // so the computed page agrees with what the listing shows.
        sql.append("name ASC, UUID ASC");
        sql.append(") - 1 AS position FROM (");
        appendFolders(sql);
        sql.append(" UNION ALL ");
        appendFiles(sql, parameterSource, fileContext.encrypted(), actingUserId.getId());
        sql.append(") visible) positioned WHERE UUID = :fileUUID");

        final var positions = this.namedParameterJdbcTemplate.query(
                sql.toString(),
                parameterSource,
                (row, rowNum) -> row.getLong("position")
        );
        if (positions.isEmpty()) {
            throw noVisibleFile();
        }

        // Integer division maps a position to a page: position 45 with a pageSize of 20 gives page
        // 2. A null pageSize fails on unboxing, a zero pageSize throws ArithmeticException, and
        // toIntExact throws if the result exceeds the int range.
        return Math.toIntExact(positions.getFirst() / pageSize);
    }

    private static DomainErrorException noVisibleFile() {
        return DomainErrorException.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE);
    }

    /**
     * Carries the parent id and the dataroom encryption flag read by the first query of
     * findFilePage.
     */
    private record FileContext(UUID parentId, boolean encrypted) {
    }
}
