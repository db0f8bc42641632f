/*
 * Declares the read operations behind dataroom content views. These are a paged, optionally type-
 * and name-filtered listing of a dataroom's items for one user, a list of path entries for a
 * dataroom, and a page lookup for a file.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

public interface DataroomContentReceiver {

    List<DataroomContentItemEntity> listContentOfDataroomV2WithLookahead(
        UUID dataroomId,
        Pageable pageable,
        Optional<DataroomContentType> type,
        Optional<String> nameFilter,
        SecutransferUserId secutransferUserId,
        boolean lookahead);

    List<DataroomPathEntity> listPathToDataroom(final UUID dataroomId);

    /**
     * Returns a boxed Integer, so an implementation can return null. The page size comes from the
     * caller as a plain number rather than from a Pageable.
     */
    Integer findFilePage(UUID fileId, Integer pageSize, SecutransferUserId secutransferUserId);

}
