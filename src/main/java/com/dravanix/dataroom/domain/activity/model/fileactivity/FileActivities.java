/*
 * Query and save port for file activities; both reads take Spring Data paging, but only the
 * dataroom query returns a Page with total counts.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface FileActivities {

    List<UnifiedFileActivityDTO> findUnifiedActivitiesByFileVersionSetId(FileVersionSetId fileVersionSetId, Pageable pageable);

    Page<UnifiedFileActivityDTO> findUnifiedActivitiesByDataroomId(DataroomId dataroomId, Pageable pageable);

    void save(FileActivity fileActivity);
}
