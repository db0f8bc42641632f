/*
 * Declares paged queries returning UnifiedFileActivityDTO rows, filtered either by file version
 * set id or by dataroom id, with paging and sorting taken from the given Pageable.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;

import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface FileActivityEntityRepositoryCustom {
    Page<UnifiedFileActivityDTO> findUnifiedActivitiesByFileVersionSetId(UUID fileVersionSetId, Pageable pageable);

    Page<UnifiedFileActivityDTO> findUnifiedActivitiesByDataroomId(UUID dataroomId, Pageable pageable);
}
