/*
 * Maps one row of the path query to a DataroomPathEntity, decoding the binary ID and PARENT_ID
 * columns to UUIDs and CREATE_DATE to epoch milliseconds.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import com.dravanix.util.NativeQueryUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import org.springframework.jdbc.core.RowMapper;

public class DataroomContentPathMapper implements RowMapper<DataroomPathEntity> {
    @Override
    public DataroomPathEntity mapRow(final ResultSet rs, final int rowNum) throws SQLException {
        final UUID uuid = NativeQueryUtil.asUuid(rs.getBytes("ID"));
        final String name = rs.getString("NAME");
        final int depth = rs.getInt("DEPTH");

        Long createDate = null;
        final Timestamp createDateTimestamp = rs.getTimestamp("CREATE_DATE");
        if (createDateTimestamp != null) {
            createDate = createDateTimestamp.getTime();
        }
        final byte[] parentIdBytes = rs.getBytes("PARENT_ID");
        // Dataroom rows select null as PARENT_ID, so their parentId stays null.
        final UUID parentId = parentIdBytes == null ? null : NativeQueryUtil.asUuid(parentIdBytes);
        // getBoolean yields false for SQL NULL, and folder rows select null ENCRYPTED, so every
        // folder maps to unencrypted.
        final boolean encrypted = rs.getBoolean("ENCRYPTED");

        return new DataroomPathEntity(uuid, name, depth, createDate, parentId, encrypted);
    }
}
