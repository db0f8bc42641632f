/*
 * Builds one page of a folder's content listing for GraphQL. The page holds the item views, the
 * paging flags kept by PaginatedGraphQlView, the folder's id and the chain of path entries leading
 * to it. The static from method converts a DataroomContentEntity, mapping each item and each path
 * entry to its own view type.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentEntity;
import com.dravanix.domain.commons.graphql.PaginatedGraphQlView;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentGraphQlView extends PaginatedGraphQlView<DataroomContentItemGraphQlView> implements DataroomPathItemGraphQlView {

	@NonNull UUID parentId;
	@NonNull List<DataroomContentPathGraphQlView> path;

	public DataroomContentGraphQlView(
			@NonNull final UUID parentId,
			final List<DataroomContentItemGraphQlView> items,
			final int page,
			final boolean hasBefore,
			final boolean hasAfter,
			@NonNull final List<DataroomContentPathGraphQlView> path
	) {
		super(items, page, hasBefore, hasAfter);
		this.parentId = parentId;
		this.path = path;
	}

	/**
	 * hasBefore comes from the caller and hasAfter is read from the entity; the returned parentId
	 * is the caller's parentFolderId, not a value taken from the entity.
	 */
	public static DataroomContentGraphQlView from(
			final UUID parentFolderId,
			final DataroomContentEntity dataroomContentEntity,
			final int page,
			final boolean hasBefore
	) {
		final List<DataroomContentItemGraphQlView> views = dataroomContentEntity.getItems().stream()
				.map(DataroomContentItemGraphQlView::from)
				.toList();

		// The dataroom id is derived once from the whole path list and then stamped onto every
		// path view, so all entries share one dataroom id.
		final String dataroomId = DataroomContentPathGraphQlView.dataroomIdFrom(dataroomContentEntity.getPath());
		final List<DataroomContentPathGraphQlView> paths = dataroomContentEntity.getPath().stream()
				.map(path -> DataroomContentPathGraphQlView.from(path, dataroomId))
				.toList();

		final boolean hasAfter = dataroomContentEntity.isHasAfter();

		// A null parentFolderId fails the Lombok @NonNull check with a NullPointerException.
		return new DataroomContentGraphQlView(parentFolderId, views, page, hasBefore, hasAfter, paths);
	}

}
