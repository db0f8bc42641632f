package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import java.util.UUID;

/**
 * Change signal for the live connection: only WHAT changed, i.e. which target in which
 * dataroom got a public link created or deleted. Access rights are not part of the payload.
 */
public record PublicLinkChanged(UUID targetId, DataroomId dataroomId, PublicLinkChangeType type) {
}
