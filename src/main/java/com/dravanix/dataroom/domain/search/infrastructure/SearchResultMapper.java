/*
 * Turns one row of the union query in ListSearchResults into a SearchResultItemEntity. It reads
 * columns by their aliases, turns binary ids into UUIDs via NativeQueryUtil, and turns timestamps
 * into epoch milliseconds.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.search.application.SearchResultItemType;
import com.dravanix.util.NativeQueryUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.jdbc.core.RowMapper;

public class SearchResultMapper implements RowMapper<SearchResultItemEntity> {
    @Override
    public SearchResultItemEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        UUID id = NativeQueryUtil.asUuid(rs.getBytes("id"));
        String name = rs.getString("name");
        // Folder and dataroom rows carry 0; getLong would also give 0 for a SQL NULL.
        long size = rs.getLong("size");
        UUID sharer = NativeQueryUtil.asUuid(rs.getBytes("sharer"));
        UUID containingDataroomId = NativeQueryUtil.asUuid(rs.getBytes("containingdataroom"));
        long lastModified = rs.getTimestamp("lastmodified").getTime();
        long accessibleSince = rs.getTimestamp("madeAccessibleAt").getTime();
        // Only parentid is checked for null, as dataroom rows select null for it.
        var parentBytes = rs.getBytes("parentid");
        UUID parent = parentBytes == null ? null : NativeQueryUtil.asUuid(parentBytes);
        // The query's type literal must name a SearchResultItemType constant, or valueOf throws.
        SearchResultItemType type = SearchResultItemType.valueOf(rs.getString("type"));

        // directChildCount is passed as null because the query does not compute it.
        return new SearchResultItemEntity(
            id,
            name,
            size,
            sharer,
            lastModified,
            accessibleSince,
            containingDataroomId,
            parent,
            type,
            null
        );
    }
}
