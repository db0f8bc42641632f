/*
 * Adapts the domain FileActivities port to Spring Data. Saving wraps the activity in a
 * FileActivityDatabaseEntity, and both lookups unwrap the id value object to its UUID and pass it
 * to the custom paged queries.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Package-private constructor, so only code in this package can supply the entity repository.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Log4j2
public class FileActivityDatabaseRepository implements FileActivities {

    private final FileActivityEntityRepository fileActivityEntityRepository;

    @Override
    public void save(FileActivity fileActivity) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileActivity));
    }

    @Override
    public List<UnifiedFileActivityDTO> findUnifiedActivitiesByFileVersionSetId(
            final FileVersionSetId fileVersionSetId,
            final Pageable pageable
    ) {
        // toList keeps only the current page's content and drops the total count, unlike the
        // dataroom lookup below, which returns the whole Page.
        return fileActivityEntityRepository.findUnifiedActivitiesByFileVersionSetId(
            fileVersionSetId.getId(), pageable
        ).toList();
    }

    @Override
    public Page<UnifiedFileActivityDTO> findUnifiedActivitiesByDataroomId(
            DataroomId dataroomId, Pageable pageable) {
        return fileActivityEntityRepository.findUnifiedActivitiesByDataroomId(
                dataroomId.getId(), pageable);
    }
}
