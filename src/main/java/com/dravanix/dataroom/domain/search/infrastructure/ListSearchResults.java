/*
 * Runs a paged name search over files, folders and datarooms as one native SQL query.
 * listSearchResults rejects empty input first. prepareSqlParameters binds the escaped LIKE pattern
 * and the id sets as byte arrays. buildSearchQuery joins the file branch with optional folder and
 * dataroom branches by UNION, adding a scope filter only for a non-empty id set, then ordering and
 * LIMIT/OFFSET over the whole union. SearchResultMapper turns each row into a
 * SearchResultItemEntity.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.commons.infrastructure.DatabaseViewService;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.search.application.SearchResultReceiver;
import com.dravanix.dataroom.domain.search.model.SearchTerm;
import com.dravanix.util.NativeQueryUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ListSearchResults implements SearchResultReceiver {

    /**
     * Named in the ESCAPE clause of every LIKE condition, so it must stay the same character that
     * prefixes the term's characters.
     */
    private static final char ESCAPE_CHAR = '/';
    /**
     * Opens a parenthesised file branch that buildSearchQuery closes. NOT EXISTS keeps only the
     * highest fileVersion among ACCESSIBLE or SHARED files of a version set: if versions 1 and 2
     * are both SHARED, only version 2 is returned. Column aliases must match the other branches
     * and the names SearchResultMapper reads.
     */
    private static final String FILE_SEARCH_QUERY =
        """
        (SELECT
            f.fileid as id,
            f.name,
            f.size,
            f.sharer,
            f.containingdataroom,
            f.filesystemlastmodified as lastmodified,
            f.madeAccessibleAt,
            f.parentid,
            'FILE' as type
         FROM FILEDATABASEENTITY f
         WHERE (f.STATE = :fileShared OR f.STATE = :fileAccessible)
         AND NOT EXISTS (
             SELECT 1
             FROM FILEDATABASEENTITY f2
             WHERE f2.fileVersionSetId = f.fileVersionSetId
             AND f2.state IN ('ACCESSIBLE', 'SHARED')
             AND f2.fileVersion > f.fileVersion
         )
        """;
    /**
     * Size is fixed to 0, and the creator and creation date fill the sharer and madeAccessibleAt
     * columns, so the column list lines up with the file branch.
     */
    private static final String FOLDER_SEARCH_QUERY =
        """
        UNION (
        SELECT
            fd.folderid as id,
            fd.name,
            0 as size,
            fd.createdbysecutransferuserid as sharer,
            fd.dataroomid as containingdataroom,
            fd.lastmodified as lastmodified,
            fd.createdate as madeAccessibleAt,
            fd.parentid,
            'FOLDER' as type
        FROM FOLDERDATABASEENTITY fd
        WHERE fd.status = 'AVAILABLE'
        """;
    /**
     * A dataroom is its own containing dataroom and has no parent, hence the null parentid.
     */
    private static final String DATAROOM_SEARCH_QUERY =
        """
        UNION (
        SELECT
            dd.dataroomid as id,
            dd.name,
            0 as size,
            dd.createdbysecutransferuserid as sharer,
            dd.dataroomid as containingdataroom,
            dd.createdat as lastmodified,
            dd.createdat as madeAccessibleAt,
            null as parentid,
            'DATAROOM' as type
        FROM DATAROOMDATABASEENTITY dd
        WHERE dd.state = 'AVAILABLE'
        AND dd.dataroomid IN (:dataroomIdsToSearchInForName)
        """;

    /**
     * Formatted with a table alias and ESCAPE_CHAR; upper-casing both sides makes the match
     * case-insensitive.
     */
    private static final String SEARCH_TERM_CONDITION = " AND UPPER(%s.name) LIKE UPPER(:searchTerm) ESCAPE '%c'";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final DatabaseViewService databaseViewService;

    @Override
    public List<SearchResultItemEntity> listSearchResults(SearchTerm searchTerm,
                                                          Collection<DataroomId> dataroomIdsToSearchIn,
                                                          Collection<FolderId> folderIdsToSearchIn,
                                                          Collection<FolderId> folderIdsToSearchInForName,
                                                          Collection<DataroomId> dataroomIdsToSearchInForName,
                                                          Pagination pagination) {
        // With no term, or with neither a dataroom nor a folder scope, no query runs; this also
        // guarantees that the file branch always gets a scope filter.
        if (searchTerm.getTerm().isEmpty() || (dataroomIdsToSearchIn.isEmpty() && folderIdsToSearchIn.isEmpty())) {
            return List.of();
        }
        // Every id set is bound even when empty; the SQL alone decides which ones are referenced.
        var parameters = prepareSqlParameters(
            searchTerm,
            dataroomIdsToSearchIn,
            folderIdsToSearchIn,
            folderIdsToSearchInForName,
            dataroomIdsToSearchInForName,
            pagination.limit(),
            pagination.offset());

        // The flags keep an empty set's parameter out of the SQL, since an empty collection would
        // expand to an empty IN list.
        String sql = buildSearchQuery(
            !folderIdsToSearchIn.isEmpty(),
            !dataroomIdsToSearchIn.isEmpty(),
            !folderIdsToSearchInForName.isEmpty(),
            !dataroomIdsToSearchInForName.isEmpty(),
            pagination.sort()
        );

        return namedParameterJdbcTemplate.query(sql, parameters, new SearchResultMapper());
    }

    private Map<String, Object> prepareSqlParameters(SearchTerm searchTerm,
                                                     Collection<DataroomId> dataroomIdsToSearchIn,
                                                     Collection<FolderId> folderIdsToSearchIn,
                                                     Collection<FolderId> folderIdsToSearchInForName,
                                                     Collection<DataroomId> dataroomIdsToSearchInForName,
                                                     long limit, long offset) {
        // Every character is prefixed with the escape char so LIKE wildcards in the term match literally
        String escapedTerm = ESCAPE_CHAR + StringUtils.join(searchTerm.getTerm().toCharArray(), ESCAPE_CHAR);
        // byte arrays compare by identity in a Set, so equal ids are not collapsed here.
        Set<byte[]> dataroomIdBytes =
            dataroomIdsToSearchIn.stream().map(DataroomId::getId).map(NativeQueryUtil::asBytes).collect(Collectors.toSet());
        Set<byte[]> folderIdBytes =
            folderIdsToSearchIn.stream().map(FolderId::getId).map(NativeQueryUtil::asBytes).collect(Collectors.toSet());
        Set<byte[]> folderIdsToSearchInForNameBytes =
            folderIdsToSearchInForName.stream().map(FolderId::getId).map(NativeQueryUtil::asBytes).collect(Collectors.toSet());
        Set<byte[]> dataroomIdsToSearchInForNameBytes =
            dataroomIdsToSearchInForName.stream().map(DataroomId::getId).map(NativeQueryUtil::asBytes).collect(Collectors.toSet());

        var parameters = new HashMap<String, Object>();
        // Wrapping in % gives a substring match; for the term a%b the bound pattern is %/a/%/b%.
        parameters.put("searchTerm", "%" + escapedTerm + "%");
        parameters.put("fileShared", FileState.SHARED.toString());
        parameters.put("fileAccessible", FileState.ACCESSIBLE.toString());
        parameters.put("dataroomIds", dataroomIdBytes);
        parameters.put("folderIds", folderIdBytes);
        parameters.put("folderIdsToSearchInForName", folderIdsToSearchInForNameBytes);
        parameters.put("dataroomIdsToSearchInForName", dataroomIdsToSearchInForNameBytes);

        parameters.put("limit", limit);
        parameters.put("offset", offset);

        return parameters;
    }

    /**
     * The flags choose which IN filters and branches appear; the Sort is passed to
     * DatabaseViewService for the ORDER BY.
     */
    private String buildSearchQuery(boolean hasFolderIds,
                                    boolean hasDataroomIds,
                                    boolean hasFoldersToSearchFor,
                                    boolean hasDataroomsToSearchFor,
                                    Sort sort) {

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(FILE_SEARCH_QUERY);
        // With both scopes, a file matches if its parent is one of the folders or it lies in one
        // of the datarooms; otherwise only the given scope filters.
        if (hasFolderIds && hasDataroomIds) {
            sqlBuilder.append(" ")
                .append("and")
                .append(" ")
                .append("(PARENTID IN (:folderIds)")
                .append(" ")
                .append("or")
                .append(" ")
                .append("CONTAININGDATAROOM IN (:dataroomIds))");
        } else if (hasFolderIds) {
            sqlBuilder.append(" ")
                .append("and")
                .append(" ")
                .append("PARENTID IN (:folderIds)");
        } else if (hasDataroomIds) {
            sqlBuilder.append(" ")
                .append("and")
                .append(" ")
                .append("CONTAININGDATAROOM IN (:dataroomIds)");
        }

        sqlBuilder.append(SEARCH_TERM_CONDITION.formatted("f", ESCAPE_CHAR));
        // Closes the parenthesis opened by FILE_SEARCH_QUERY, after the name condition.
        sqlBuilder.append(")");
        // Folders are searched when folder ids for name search or a dataroom scope are given; with
        // neither, the folder branch and its UNION are left out.
        if (hasFoldersToSearchFor || hasDataroomIds) {
            sqlBuilder.append(FOLDER_SEARCH_QUERY);

            // Same OR pattern as for files, but the folders are matched by their own id in
            // folderIdsToSearchInForName rather than by parent.
            if (hasFoldersToSearchFor && hasDataroomIds) {
                sqlBuilder.append(" ")
                    .append("and")
                    .append(" ")
                    .append("(fd.folderid IN (:folderIdsToSearchInForName)")
                    .append(" ")
                    .append("or")
                    .append(" ")
                    .append("fd.dataroomid IN (:dataroomIds))");
            } else if (hasFoldersToSearchFor) {
                sqlBuilder.append(" ")
                    .append("and")
                    .append(" ")
                    .append("fd.folderid IN (:folderIdsToSearchInForName)");
            } else if (hasDataroomIds) {
                sqlBuilder.append(" ")
                    .append("and")
                    .append(" ")
                    .append("fd.dataroomid IN (:dataroomIds)");
            }

            sqlBuilder.append(SEARCH_TERM_CONDITION.formatted("fd", ESCAPE_CHAR));
            sqlBuilder.append(")");
        }
        // Datarooms are searched only when ids for name search are given, because
        // DATAROOM_SEARCH_QUERY always references that IN list.
        if (hasDataroomsToSearchFor) {
            sqlBuilder.append(DATAROOM_SEARCH_QUERY);
            sqlBuilder.append(SEARCH_TERM_CONDITION.formatted("dd", ESCAPE_CHAR));
            sqlBuilder.append(")");
        }

        // Appended after every branch is closed, so the ORDER BY applies to the whole UNION.
        databaseViewService.appendOrderBy(sort, sqlBuilder);

        // For example, limit 20 and offset 40 return rows 41 to 60 of the ordered union.
        sqlBuilder.append(" LIMIT :limit OFFSET :offset");

        return sqlBuilder.toString();
    }

}
