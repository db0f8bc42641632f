package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

/**
 * One publicly shared target with its dataroom context, link token and creation time.
 */
public record PublicLinkDetails(
        DataroomId dataroomId,
        String dataroomName,
        UUID targetId,
        String targetName,
        PublicLinkTokenValue token,
        UniformPreciseTime createdOn,
        boolean canManage
) {
}
