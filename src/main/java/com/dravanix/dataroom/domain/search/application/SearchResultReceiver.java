/*
 * Port through which the search service fetches raw hits, passing the validated term, the
 * access-derived id filters and a pagination record.
 */
package com.dravanix.dataroom.domain.search.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.search.infrastructure.SearchResultItemEntity;
import com.dravanix.dataroom.domain.search.model.SearchTerm;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

public interface SearchResultReceiver {

    List<SearchResultItemEntity> listSearchResults(
            SearchTerm searchTerm,
            Collection<DataroomId> dataroomIds,
            Collection<FolderId> folderIds,
            Collection<FolderId> ancestorAndDescendantFolderIds,
            final Collection<DataroomId> allDataroomIds,
            final Pagination pagination
    );

    /**
     * Limit and offset are longs, and the service passes page size plus one as the limit so it can
     * detect further pages.
     */
    record Pagination(long limit, long offset, Sort sort) {
    }

}
