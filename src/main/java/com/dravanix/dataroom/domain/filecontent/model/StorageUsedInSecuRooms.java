/*
 * Reports how much SecuRooms storage a given user uses, as a long.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface StorageUsedInSecuRooms {

    long byUser(final SecutransferUserId user);
}
