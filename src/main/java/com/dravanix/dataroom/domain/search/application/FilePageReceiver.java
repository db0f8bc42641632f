/*
 * Port that resolves the page on which a file falls, for a given page size and calling user.
 */
package com.dravanix.dataroom.domain.search.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;

public interface FilePageReceiver {
    Integer findPage(@NonNull UUID fileId, Integer maxPageSize, SecutransferUserId callingUserId);
}
