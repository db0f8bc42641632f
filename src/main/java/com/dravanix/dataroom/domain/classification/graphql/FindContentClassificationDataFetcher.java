/*
 * Resolves the classification field of a DataroomContentItem by turning the item into a
 * classification content id and requesting it through the batch loader, so items in one query
 * share a lookup. Files are keyed by their file version set id and folders by their own id. Other
 * types get null without touching the loader.
 */
package com.dravanix.dataroom.domain.classification.graphql;

import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.graphql.ClassificationGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

@DgsComponent
public class FindContentClassificationDataFetcher {


    @DgsData(parentType = "DataroomContentItem", field = "classification")
    public CompletableFuture<ClassificationGraphQlView> getClassification(DgsDataFetchingEnvironment dfe) {
        DataroomContentItemGraphQlView source = dfe.getSource();
        DataLoader<ClassificationContentId, ClassificationId> dataLoader = dfe.getDataLoader("contentClassificationLoader");

        ClassificationContentId id= null;

        if (DataroomContentType.FILE.equals(source.getType())) {
            id = ClassificationContentId.from(source.getFileVersionInformation().getFileVersionSetId());
        } else if (DataroomContentType.FOLDER.equals(source.getType()) ) {
            // The item id must be a UUID string; otherwise UUID.fromString throws
            // IllegalArgumentException and the field fails.
            id = ClassificationContentId.from(UUID.fromString(source.getId()));
        }

        if (id == null) {
            return CompletableFuture.completedFuture(null);
        }

        // A null loader result, meaning no stored classification, becomes a null field. Otherwise
        // the value is wrapped, so an id with value 3 gives a view holding 3.
        return dataLoader.load(id).thenApply(classificationId -> classificationId == null ? null : new ClassificationGraphQlView(classificationId.getValue()));
    }
}
