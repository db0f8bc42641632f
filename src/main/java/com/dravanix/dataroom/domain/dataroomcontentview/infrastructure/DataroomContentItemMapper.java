/*
 * Maps one row of the visible-content query to a DataroomContentItemEntity by reading columns
 * through their aliases. Binary id columns are decoded to UUIDs and timestamps to epoch
 * milliseconds. Nullable columns are checked before they are decoded, so a missing value stays
 * null instead of failing.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.util.NativeQueryUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

@RequiredArgsConstructor
@SuppressWarnings("java:S3776")
public class DataroomContentItemMapper implements RowMapper<DataroomContentItemEntity>  {
    /**
     * This flag comes from the dataroom, not from the row, so every item mapped by one instance
     * gets the same encrypted value.
     */
    private final boolean encrypted;

    @Override
    public DataroomContentItemEntity mapRow(final ResultSet rs, final int rowNum) throws SQLException {
        final UUID uuid = NativeQueryUtil.asUuid(rs.getBytes("UUID"));
        final String name = rs.getString("name");
        final long size = rs.getLong("size");
        final String contentSizeStr = rs.getString("contentSize");
        // contentSize is read as text and then parsed; SQL NULL becomes null, and a non-numeric
        // value throws NumberFormatException.
        final Long contentSize = contentSizeStr != null ? Long.parseLong(contentSizeStr) : null;
        UUID sharer = null;
        if (rs.getBytes("sharer") != null) {
            sharer = NativeQueryUtil.asUuid(rs.getBytes("sharer"));
        }
        FileState state = null;
        if (rs.getString("state") != null) {
            state = FileState.fromString(rs.getString("state"));
        }
        // There is no null check here: valueOf throws if the column is null or holds a name that
        // is not a DataroomContentType constant.
        final DataroomContentType type = DataroomContentType.valueOf(rs.getString("type"));

        final Timestamp lastModifiedTimestamp = rs.getTimestamp("lastModified");
        Long lastModified = null;
        if (lastModifiedTimestamp != null) {
            lastModified = lastModifiedTimestamp.getTime();
        }

        final Timestamp sharedAtTimestamp = rs.getTimestamp("sharedAt");
        Long sharedAt = null;
        if (sharedAtTimestamp != null) {
            sharedAt = sharedAtTimestamp.getTime();
        }

        final Timestamp madeAccessibleAtTimestamp = rs.getTimestamp("madeAccessibleAt");
        Long madeAccessibleAt = null;
        if (madeAccessibleAtTimestamp != null) {
            madeAccessibleAt = madeAccessibleAtTimestamp.getTime();
        }
        final UUID dataroomId = NativeQueryUtil.asUuid(rs.getBytes("dataroomId"));
        // items directly in the dataroom have no parent folder
        final UUID parent = rs.getBytes("parent") != null ? NativeQueryUtil.asUuid(rs.getBytes("parent")) : dataroomId;


        // Rows whose reviewresult column is null get this fixed marker instead of null.
        String reviewResult = "FOLDER_NOT_INTENDED_FOR_REVIEW";
        if (rs.getString("reviewresult") != null) {
            reviewResult = rs.getString("reviewresult");
        }

        FileVersionSetId fileVersionSetId = null;
        if (rs.getBytes("fileVersionSetId") != null) {
            fileVersionSetId = FileVersionSetId.from(NativeQueryUtil.asUuid(rs.getBytes("fileVersionSetId")));
        }
        // getLong returns 0 for SQL NULL, so a missing version reaches FileVersion.from as 0.
        // Whenever from yields no value, getOrElse turns the version into null, and the combined
        // version information then falls back to null in the same way.
        FileVersion fileVersion = FileVersion.from(rs.getLong("fileVersion")).getOrElse((FileVersion) null);
        FileVersionInformation fileVersionInformation = FileVersionInformation.from(fileVersionSetId, fileVersion).getOrElse((FileVersionInformation)null);
        return new DataroomContentItemEntity(uuid, name, size, contentSize, sharer, state, type, lastModified, sharedAt, madeAccessibleAt, parent, dataroomId, reviewResult, encrypted, fileVersionInformation);
    }
}
