/*
 * Flat GraphQL view of a single dataroom entry, file or folder. One static from overload exists
 * per source: a domain File or Folder, a stored DataroomContentItemEntity, a
 * DataroomContentChanged event, or a DataroomPathEntity for path entries. Each overload fills the
 * same thirteen fields through the private all-args constructor, putting fixed values where a
 * source lacks data. Lombok's @NonNull makes that constructor throw NullPointerException for a
 * null id, parentId or type. Equality covers every field, which the direct-child-count batch
 * loader relies on when it uses views as map keys.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChanged;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;
import com.dravanix.dataroom.domain.file.graphql.DataroomContentItemStateGraphQl;
import com.dravanix.dataroom.domain.file.graphql.DataroomContentItemStateMapper;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.domain.commons.graphql.PageableGraphQlView;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class DataroomContentItemGraphQlView implements PageableGraphQlView, DataroomPathItemGraphQlView {

    /**
     * id and parentId are held as strings, converted from the typed or UUID ids of each source.
     */
    @NonNull private final String id;
    @NonNull private final String parentId;
    private final String dataroomId;

    private final String name;
    /**
     * size is primitive and never null, while contentSize and accessibleSince are boxed and may be
     * null.
     */
    private final long size;
    private final Long contentSize;
    private final String sharer;
    private final long lastModified;
    private final Long accessibleSince;
    @NonNull private final DataroomContentType type;
    /**
     * fileState stays null for folders built from a Folder or a DataroomPathEntity.
     */
    private final DataroomContentItemStateGraphQl fileState;
    private final String reviewResult;
    private final FileVersionInformationGraphQlView fileVersionInformation;

    public static DataroomContentItemGraphQlView from(final File file) {
        // The state comes from DataroomContentItemStateMapper, and accessibleSince from the
        // helper, which is null unless the file is an AccessibleFile.
        final DataroomContentItemStateGraphQl fileState = DataroomContentItemStateMapper.mapFile(file);
        final String parentId = file.getParentId().getRawParentId().getId().toString();

        // contentSize becomes null when the file has none, timestamps are epoch milliseconds, and
        // the review result is exported as its enum constant name.
        return new DataroomContentItemGraphQlView(
                file.id().getId().toString(),
                parentId,
                file.getContainingDataroomId().getId().toString(),
                file.getName().getName(),
                file.getFileInformation().getSize().getSizeInByte(),
                file.getFileInformation().getContentSize() == null ? null : Long.valueOf(file.getFileInformation().getContentSize().getSizeInByte()),
                file.getFileInformation().getSharer().getId().toString(),
                file.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
                DataroomContentItemGraphQlHelper.getAccessibleSinceFrom(file),
                DataroomContentType.FILE,
                fileState,
                file.getFileInformation().getReviewResult().name(),
                FileVersionInformationGraphQlView.from(file.getFileInformation().getFileVersionInformation()));
    }

    /**
     * Folders have no size of their own, so size and contentSize are 0, and the creation time
     * fills both lastModified and accessibleSince. The dataroom id comes from the in-dataroom part
     * of the parent id, and the sharer is the creating user.
     */
    public static DataroomContentItemGraphQlView from(final Folder folder) {
        final String parentId = folder.getParentId().getRawParentId().getId().toString();

        return new DataroomContentItemGraphQlView(
                folder.getId().getId().toString(),
                parentId,
                folder.getParentId().getInDataroomId().getId().toString(),
                folder.getName().getName(),
                0,
                0L,
                folder.getCreatedBySecutransferUser().getId().toString(),
                folder.getCreatedAt().getTime().toEpochMilli(),
                folder.getCreatedAt().getTime().toEpochMilli(),
                DataroomContentType.FOLDER,
                null,
                "FOLDER_NOT_INTENDED_FOR_REVIEW",
                null);
    }

    public static DataroomContentItemGraphQlView from(final DataroomContentItemEntity dataroomContentItemEntity) {
        // Sharer and dataroom id are optional on the entity and stay null when absent, whereas
        // uuid and parent are converted without a check.
        String sharer = null;
        if (dataroomContentItemEntity.getSharer() != null) {
            sharer = dataroomContentItemEntity.getSharer().toString();
        }

        String dataroomId = null;
        if (dataroomContentItemEntity.getDataroomId() != null) {
            dataroomId = dataroomContentItemEntity.getDataroomId().toString();
        }

        final var fileVersionInformationGraphQlView = FileVersionInformationGraphQlView.from(
                dataroomContentItemEntity.getFileVersionInformation()
        );

        // accessibleSince is chosen from the entity's type and state by the helper rather than
        // read from one column.
        return new DataroomContentItemGraphQlView(
                dataroomContentItemEntity.getUuid().toString(),
                dataroomContentItemEntity.getParent().toString(),
                dataroomId,
                dataroomContentItemEntity.getName(),
                dataroomContentItemEntity.getSize(),
                dataroomContentItemEntity.getContentSize(),
                sharer,
                dataroomContentItemEntity.getLastModified(),
                DataroomContentItemGraphQlHelper.getAccessibleSinceFrom(dataroomContentItemEntity),
                dataroomContentItemEntity.getType(),
                DataroomContentItemStateGraphQl.from(dataroomContentItemEntity.getState()),
                dataroomContentItemEntity.getReviewResult(),
                fileVersionInformationGraphQlView);
    }


    public static DataroomContentItemGraphQlView from(final DataroomContentChanged dataroomContentChanged) {
        FileState state = null;
        final var dataroomContentItem = dataroomContentChanged.getDataroomContentItem();
        // Only files get a state: an empty state string is treated as ACCESSIBLE, any other value
        // goes through FileState.fromString, and folders keep a null state.
        if (dataroomContentItem.getType().equals(DataroomContentType.FILE)) {
            state = dataroomContentItem.getFileState().isEmpty() ? FileState.ACCESSIBLE : FileState.fromString(dataroomContentItem.getFileState());
        }

        final var fileVersionInformationGraphQlView = FileVersionInformationGraphQlView.from(
                dataroomContentChanged.getDataroomContentItem().getFileVersionInformation()
        );

        final String dataroomId = dataroomContentItem.getDataroomId() == null ? null : dataroomContentItem.getDataroomId().toString();
        // The event carries no content size, so contentSize is always null here; accessibleSince
        // is taken as sent rather than recomputed.
        return new DataroomContentItemGraphQlView(
                dataroomContentItem.getId(),
                dataroomContentItem.getParentId(),
                dataroomId,
                dataroomContentItem.getName(),
                dataroomContentItem.getSize(),
                null,
                dataroomContentItem.getSharer(),
                dataroomContentItem.getLastModified(),
                dataroomContentItem.getAccessibleSince(),
                dataroomContentItem.getType(),
                DataroomContentItemStateGraphQl.from(state),
                dataroomContentItem.getReviewResult(),
                fileVersionInformationGraphQlView);
    }

	/**
	 * Builds a folder entry for one path element, with the dataroom id passed in by the caller
	 * rather than read from the entity.
	 */
	public static DataroomContentItemGraphQlView from(
			final DataroomPathEntity dataroomPathEntity,
			final String dataroomId
			) {
		// Size is 0, contentSize and sharer are null, and the create date fills both lastModified
		// and accessibleSince.
		return new DataroomContentItemGraphQlView(
				dataroomPathEntity.getUuid().toString(),
				dataroomPathEntity.getParentId().toString(),
				dataroomId,
				dataroomPathEntity.getName(),
				0,
				null,
				null,
				dataroomPathEntity.getCreateDate(),
				dataroomPathEntity.getCreateDate(),
				DataroomContentType.FOLDER,
				null,
				"FOLDER_NOT_INTENDED_FOR_REVIEW",
				null
		);
	}

}
