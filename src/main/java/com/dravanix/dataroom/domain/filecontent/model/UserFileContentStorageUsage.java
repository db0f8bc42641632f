/*
 * Per-user storage figures: the quota and what is used in SecuRooms and in other products, from
 * which the remaining space is derived.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface UserFileContentStorageUsage {

    SecutransferUserId getByUser();

    ByteSize getMaxAvailableStorage();

    ByteSize getStorageUsedInSecuRooms();

    ByteSize getStorageUsedInOtherProducts();

    /**
     * Quota minus both usages combined; for example, a quota of 100 minus (30 + 50) gives 20
     * bytes.
     */
    default ByteSize getStorageLeft() {
        return ByteSize.from(
                getMaxAvailableStorage().getSizeInByte()
                        - (getStorageUsedInOtherProducts().getSizeInByte()
                        + getStorageUsedInSecuRooms().getSizeInByte()));
    }
}
