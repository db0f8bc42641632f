/*
 * Answers status lookups for a batch of dataroom content items with a single query. It gathers the
 * distinct file version set ids of all items, fetches their status information in one call to the
 * file statuses store, and then pairs each item with the status whose set id matches its own.
 */
package com.dravanix.dataroom.domain.file.filestatus.application;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.filestatus.graphql.FileStatusGraphQlView;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusInformation;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatuses;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FindFileStatusService {

    private final FileStatuses fileStatuses;

    /**
     * Every input item gets an entry in the result map, so the data loader gets a value for each
     * key. Keys come from a Set, so the map never sees a duplicate key.
     */
    public Map<DataroomContentItemGraphQlView, FileStatusGraphQlView> findFileStatuses(Set<DataroomContentItemGraphQlView> dataroomContentItemGraphQlViews) {
        // Collecting to a set means items that share a version set produce one id in the query.
        var fileStatusInformation = fileStatuses.findBy(
                dataroomContentItemGraphQlViews.stream()
                        .map(view -> FileVersionSetId.from(view.getFileVersionInformation().getFileVersionSetId()))
                        .collect(Collectors.toSet()));

        return dataroomContentItemGraphQlViews.stream()
                .collect(Collectors.toMap(Function.identity(),
                        view -> fileStatusInformation.stream()
                                .filter(information -> information.fileVersionSetId().getId().equals(view.getFileVersionInformation().getFileVersionSetId()))
                                .findFirst()
                                .map(FileStatusInformation::status)
                                .map(FileStatusGraphQlView::new)
                                .orElse(new FileStatusGraphQlView(FileStatus.NONE))));
    }

}
