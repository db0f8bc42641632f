/*
 * Resolves directChildCount on DataroomContentItem by handing the item to the batch loader
 * registered under DataroomContentItemDirectChildCountBatchLoader.NAME, so counts for many items
 * in one query are fetched together.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@RequiredArgsConstructor
public class DataroomContentItemDirectChildCountDataFetcher {

	private final CoveredByRequestingUser coveredByRequestingUser;

	@DgsData(parentType = "DataroomContentItem", field = "directChildCount")
	public CompletableFuture<Integer> directChildCount(DgsDataFetchingEnvironment dataFetchingEnvironment) {

		final var dataroomPathItem = (DataroomContentItemGraphQlView) dataFetchingEnvironment.getSource();

		// Files and items not covered by the requesting user both resolve to null without being
		// queued on the loader.
		if (dataroomPathItem.getType().equals(DataroomContentType.FILE)
				|| !coveredByRequestingUser.isCovered(dataFetchingEnvironment, dataroomPathItem)) {
			return CompletableFuture.completedFuture(null);
		}

		final DataLoader<DataroomContentItemGraphQlView, Integer> dataLoader =
				dataFetchingEnvironment.getDataLoader(DataroomContentItemDirectChildCountBatchLoader.NAME);
		// load only queues the item; the future completes once the loader dispatches its batch.
		return dataLoader.load(dataroomPathItem);
	}
}
