/*
 * GraphQL view of one search hit, copied field by field from a SearchResultItemEntity. The id and
 * sharer are turned into strings. The entity's path list is converted into path views that all
 * share one dataroom id.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentPathGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;
import com.dravanix.dataroom.domain.search.application.SearchResultItemType;
import com.dravanix.dataroom.domain.search.infrastructure.SearchResultItemEntity;
import com.dravanix.domain.commons.graphql.PageableGraphQlView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

import static lombok.AccessLevel.PRIVATE;

@Value
@AllArgsConstructor(access = PRIVATE)
public class SearchResultItemGraphQlView implements PageableGraphQlView {

    @NonNull
    String id;

    @NonNull
    String name;

    /**
     * size and directChildCount are nullable and copied unchanged, so a hit may carry either, both
     * or neither.
     */
    @Nullable
    Long size;

    @Nullable
    Integer directChildCount;

    @NonNull
    String sharer;

    long lastModified;

    long accessibleSince;

    @NonNull
    SearchResultItemType type;

    @NonNull
    List<DataroomContentPathGraphQlView> path;

    public static SearchResultItemGraphQlView from(SearchResultItemEntity source, List<DataroomPathEntity> path) {
        // The dataroom id is derived once from the whole path and then handed to every path
        // element, rather than computed per element.
        String dataroomId = DataroomContentPathGraphQlView.dataroomIdFrom(path);
        List<DataroomContentPathGraphQlView> pathGraphQlViews = path.stream().map(entity -> DataroomContentPathGraphQlView.from(entity, dataroomId)).toList();
        // A null id or sharer fails in toString here. A null name or type fails in the generated
        // constructor, because those fields carry @NonNull.
        return new SearchResultItemGraphQlView(source.getId().toString(),
                source.getName(),
                source.getSize(),
                source.getDirectChildCount(),
                source.getSharer().toString(),
                source.getLastModified(),
                source.getAccessibleSince(),
                source.getType(),
                pathGraphQlViews
        );
    }
}
