/*
 * Pairs a parent id and a user id with whether that user's key is missing.
 */
package com.dravanix.dataroom.domain.missingkeys.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

public record MissingKeyInfo(
        UUID parentId,
        SecutransferUserId userId,
        boolean isMissing
) {
}
