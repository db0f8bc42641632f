/*
 * Adds the acting user's id, full name and email to FileActivityEvent, so each event of this kind
 * identifies who caused it.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface UserFileActivityEvent extends FileActivityEvent {
    SecutransferUserId getUserId();

    SecutransferUserFullName getFullName();

    SecutransferUserEmail getEmail();

    /**
     * Re-declared so that implementations must return DataroomId.
     */
    @Override
    DataroomId getDataroomId();
}
