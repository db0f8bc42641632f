/*
 * Adapts the search side's FilePageReceiver to DataroomContentReceiver, passing the file UUID,
 * page size and acting user through unchanged and returning its page number as given.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentReceiver;
import com.dravanix.dataroom.domain.search.application.FilePageReceiver;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The constructor is package-private, so instances are built within this package, as
 * SearchConfiguration does.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FilePageReceiverImpl implements FilePageReceiver {

    private final DataroomContentReceiver contentReceiver;

    @Override
    public Integer findPage(@NonNull UUID fileUUID,
                            Integer pageSize,
                            @NonNull SecutransferUserId actingUserId) {
        return contentReceiver.findFilePage(fileUUID, pageSize, actingUserId);
    }
}
